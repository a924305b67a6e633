package com.miretra.foundation.graph.layering;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.copy.CopiedEdge;
import com.miretra.foundation.graph.copy.CopiedNode;
import com.miretra.foundation.graph.copy.GraphCopy;
import com.miretra.foundation.graph.cycle.Cycle;
import com.miretra.foundation.graph.cycle.CycleFinder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Finds a set of feedback arcs by repeatedly scoring the edges of the cycles
 * found in a working copy of the graph and removing the best scored edge of
 * each cycle.
 */
public class FeedbackArcFinder extends CycleBasedFinder {

    /**
     * Create a new finder.
     * 
     * @param finder an algorithm to find cycles in the graph.
     */
    public FeedbackArcFinder(CycleFinder finder) {
        super(finder);
    }

    @Override
    public Edge[] findFeedbackEdges(CollabGraph graph) {
        
        // Holds chosen edges of the working copy. They are mapped back to edges of graph only when
        // the result is built.
        Set fes = new HashSet();
        
        // Cycles are broken on a copy; the edges returned are the untouched originals in graph.
        GraphCopy working = new WorkingCopy(graph);
        
        while (true) {
            
            // find cycles in the working graph. Stop if none
            List cycles = cycleFinder.findCycles(working);
            if (cycles.size()==0)
                break;
            
            // collect scores
            EdgeIterator edges = working.edgeIterator();
            // Scores are rebuilt from zero each round because the set of cycles changes after
            // detaching.
            while (edges.hasNext()) {
                TrackedEdge edge = (TrackedEdge) edges.next();
                edge.score = 0;
            }
            
            for (Cycle cycle : (List<Cycle>)cycles) {
                int weight = cycle.getWeight();
                for (int i=0; i<cycle.getEdgeCount(); i++) {
                    TrackedEdge edge = (TrackedEdge) cycle.getEdge(i);
                    // Each cycle adds its weight minus the edge's own weight. For example, a cycle
                    // of weight 10 through an edge of weight 3 adds 7.
                    edge.score += weight - edge.getWeight();
                }
            }
            
            // form candidate list and add them
            for (Cycle cycle : (List<Cycle>)cycles) {
                
                /*
                 * a cycle which already contains a chosen edge yields no
                 * candidate.
                 */
                Edge candidate = pickCandidate(cycle, fes);
                
                // Within one round, a later cycle that shares an edge already picked for an
                // earlier cycle yields null and adds nothing.
                if (candidate!=null) {
                    candidate.detach();      // so we don't get this again
                    fes.add(candidate);
                }
            }
        }
        
        // copy set of FA edges to array
        Edge[] result = new Edge[fes.size()];
        int index = 0;
        Iterator allFES = fes.iterator();
        while (allFES.hasNext()) {
            result[index] = ((CopiedEdge) allFES.next()).getOriginal();
            index++;
        }
        
        return result;
        
    }
    
    /**
     * Ties keep the first edge in cycle order because the comparison is strict. A cycle with no
     * edges returns null.
     */
    private Edge pickCandidate(Cycle cycle, Set fes) {
        
        TrackedEdge best = null;
        
        for (int i=0; i<cycle.getEdgeCount(); i++) {
            TrackedEdge edge = (TrackedEdge) cycle.getEdge(i);
            
            // abort if a previously added edge
            if (fes.contains(edge))
                return null;
            
            // if there is none so far or this is better
            if (best==null || edge.score > best.score)
                best = edge;
            
        }
        
        return best;
    }

    /**
     * A copier class for creating working graphs.
     */
    private class WorkingCopy extends GraphCopy {
        
        WorkingCopy(CollabGraph source) {
            super(source);
        }

        @Override
        public CopiedEdge createEdge(CopiedNode from, CopiedNode to, Edge originalEdge) {
            return new TrackedEdge(from, to, originalEdge);
        }
    }
    
    private class TrackedEdge extends CopiedEdge {
        
        private int score = 0;

        TrackedEdge(CopiedNode from, CopiedNode to, Edge originalEdge) {
            super(from, to, originalEdge);
        }
    }
}
