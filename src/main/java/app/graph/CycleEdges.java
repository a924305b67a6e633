/*
 * Marks and collects cycle-related edges of a graph. The two traverse methods reset every edge to
 * false, then greedily mark, node by node, the lighter of its remaining outgoing or incoming side.
 * markBackwardEdges compares component labels of edge ends. collectCycleEdges returns the edges of
 * the first cycle an edge visitor closes, and findCycleEdges picks a node-label or edge-label
 * filter by the general flag.
 */
package app.graph;

import y.model.BooleanMap;
import y.model.DataProvider;
import y.model.Edge;
import y.model.EdgeCursor;
import y.model.EdgeList;
import y.model.Graph;
import y.model.Node;
import y.model.NodeCursor;
import y.model.NodeMap;
import y.util.DataProviders;
import y.util.GraphFactory;
import y.util.queue.DoublePriorityQueue;

public class CycleEdges {
	
    
    /**
     * Weight one for every edge makes the priorities in traverseWeighted plain in- and out-degree
     * counts.
     */
    public static void traverseUnit(Graph graph, BooleanMap backEdges){
    	Double unit = new Double(1);
    	DataProvider dp = DataProviders.constant(unit);
    	traverseWeighted(graph, backEdges, dp);
    }
    
    /**
     * Each node leaves the priority queue once, and its still unmarked edges on the side with the
     * smaller remaining weight are set true in backEdges; ties go to the outgoing side.
     */
    public static void traverseWeighted(Graph graph, BooleanMap backEdges, DataProvider weight) {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            backEdges.setBool(ec.edge(), false);
        }
        
        // Arrays are indexed by edge and node index, so these must stay below edgeCount and
        // nodeCount. A handled edge is marked, so each edge is charged only to whichever end node
        // leaves the queue first.
        final boolean[] edgeMark = new boolean[graph.edgeCount()];
        final double[] min = new double[graph.nodeCount()];
        final double[] sum = new double[graph.nodeCount()];
        final DoublePriorityQueue minFirst = new DoublePriorityQueue(graph);
        
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            double minSum, maxSum;
            minSum = maxSum = 0;

            Node v = nc.node();
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                maxSum += weight.getDouble(e);
            }
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                minSum += weight.getDouble(e);
            }
            // min holds the outgoing and sum the incoming weight; a node with out-weight 2 and
            // in-weight 5 gets priority 2.
            minFirst.add(v, Math.min(maxSum, minSum));
            min[v.index()] = maxSum;
            sum[v.index()] = minSum;
        }
        
        // nodes are taken in order of the smaller of their remaining out- and in-weight
        while (!minFirst.isEmpty()) {
            Node v = minFirst.removeMin();
            // Incoming weight at least outgoing weight: the outgoing edges are marked, so with in
            // 5 and out 2 the two outgoing units become back edges.
            if (sum[v.index()] >= min[v.index()]) {
                for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    if (!edgeMark[e.index()]) {
                        Node succ_ = e.target();
                        // The successor loses this edge from its incoming total and its priority
                        // is recomputed from the lowered values.
                        sum[succ_.index()] -= weight.getDouble(e);
                        backEdges.setBool(e, true);
                        minFirst.changePriority(succ_, Math.min(min[succ_.index()],  sum[succ_.index()]));
                        edgeMark[e.index()] = true;
                    }
                }
                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    if (!edgeMark[e.index()]) {
                        Node pred_ = e.source();
                        // In-edges here are only withdrawn from the predecessor's outgoing total,
                        // not marked.
                        min[pred_.index()] -= weight.getDouble(e);
                        minFirst.changePriority(pred_, Math.min(min[pred_.index()], sum[pred_.index()]));
                        edgeMark[e.index()] = true;
                    }
                }
            } else {
                
                // Outgoing weight larger: out-edges are only withdrawn from successors, and the
                // in-edges below become back edges.
                for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    if (!edgeMark[e.index()]) {
                        Node succ_ = e.target();
                        sum[succ_.index()] -= weight.getDouble(e);
                        minFirst.changePriority(succ_, Math.min(min[succ_.index()],  sum[succ_.index()]));
                        edgeMark[e.index()] = true;
                    }
                }
                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    if (!edgeMark[e.index()]) {
                        Node pred_ = e.source();
                        min[pred_.index()] -= weight.getDouble(e);
                        backEdges.setBool(e, true);
                        minFirst.changePriority(pred_, Math.min(min[pred_.index()], sum[pred_.index()]));
                        edgeMark[e.index()] = true;
                    }
                }
            }
        }
    }
    
    public static void markBackwardEdges(Graph g, BooleanMap backEdges) {
        // An edge is set true only when its source label is smaller than its target label, so
        // edges inside one component stay false.
        int[] componentId = new int[g.nodeCount()]; 
        ComponentLabels.label(g, componentId);
        for (EdgeCursor ee = g.edges(); ee.ok(); ee.next()) {
            Edge e = ee.edge();
            backEdges.setBool(e, false);
            Node edgeSource = e.source();
            Node edgeTarget = e.target();
            if (componentId[edgeSource.index()] < componentId[edgeTarget.index()]) {
            	backEdges.setBool(e, true);
            }
        }
    }
    
   
    /**
     * Returns the first cycle met, ending with its closing edge, or an empty list if no active
     * node is re-entered; general true makes the traversal directed.
     */
    public static EdgeList collectCycleEdges(Graph g, boolean general) {
        final EdgeList cycleEdges = new EdgeList();
        EdgeVisitor edgeVisitor = new EdgeVisitor() {
            boolean found = false;
           
            protected void visitEdge(Edge edge, Node entryNode, boolean backEdge) {
                if(!found) {
                    // Reaching a still active node closes a cycle; the traversal is cancelled and
                    // found turns every later callback into a no-op.
                    if (nodeState.get(entryNode) == ACTIVE) {
                        found = true;
                        cancel();
                       
                        // Walks back from the last edge to one touching entryNode; size ends as
                        // that edge's 1-based position, or zero if none touches it.
                        EdgeCursor ec = cycleEdges.edges();
                        ec.toLast();
                        int size = cycleEdges.size();
                         while (ec.ok()) {
                            Node sn = ec.edge().source();
                            if (sn == entryNode || ec.edge().target() == entryNode) { 
                                break;
                            }
                            ec.prev();
                            size--;
                        }
                       
                        // keep only the path edges from the one at the entry node onwards
                        if (edge.isSelfLoop()) {
                            cycleEdges.clear();
                        } else {
                            // Popping size minus one edges keeps the path from the entry edge on:
                            // for [a,b,c,d] with c touching entryNode, size 3 becomes 2 and a, b
                            // go. With no match size is -1 and nothing is popped.
                            size--;
                            while (size > 0) {
                                Object unused = cycleEdges.popFirst(); 
                                size--;
                            }
                        }
                                               
                        cycleEdges.addLast(edge);
                        return;
                    }
                    if (backEdge) {
                        cycleEdges.addLast(edge);
                    }
                }
            }
           
            protected void finishEdge(Edge edge, Node exitNode) {
                if ( !found ) {
                    // Until a cycle is found, leaving an edge drops the last list cell.
                    cycleEdges.removeCell(cycleEdges.lastCell());
                }
            }
        };
        edgeVisitor.setDirected(general);
        edgeVisitor.start(g);  
        return cycleEdges;
    }
    
    public static final EdgeList findCycleEdges(Graph g, boolean general) {
        return general ? findIntraComponentEdges(g) : findParallelEdges(g);
    }
    
    
    static final EdgeList findIntraComponentEdges(Graph g) {
        EdgeList intraComponentEdges = new EdgeList();
        
        final NodeMap componentId = GraphFactory.createIntNodeMap(new int[g.nodeCount()]);
        Counter.labelNodeComponents(g, componentId);
        EdgeCursor e = g.edges();
        while( e.ok() ) {
            Edge edge = e.edge();
            // Both ends share a node label, which holds for every self-loop.
            if (componentId.getInt(edge.source()) == componentId.getInt(edge.target())) {
                intraComponentEdges.add(edge);
            }
            e.next();
        }
        return intraComponentEdges;
    }
    
    static EdgeList findParallelEdges(Graph g) {
        final BooleanMap intraComponent = GraphFactory.createIntEdgeMap(new int[g.edgeCount()]);
        int componentCount = Counter.labelEdgeComponents(g, intraComponent);

        // The returned count sizes the tally, so each edge label must be below componentCount.
        int[] componentEdgeNumber = new int[componentCount];
        EdgeCursor e;
        for (e = g.edges(); e.ok(); e.next()) {
            Edge edge = e.edge();
            if (!edge.isSelfLoop()) {
                componentEdgeNumber[intraComponent.getInt(edge)]++;
            }
        }
        
        EdgeList parallelEdges = new EdgeList();
        for (e = g.edges(); e.ok(); e.next()) {
            Edge edge = e.edge();
            // Self-loops are always kept; other edges only if their label has at least two
            // non-loop edges, so a label with 3 keeps all 3 and one with 1 drops it.
            if (edge.isSelfLoop() || componentEdgeNumber[intraComponent.getInt(edge)] > 1) {
                parallelEdges.add(edge);
            }
        }
        return parallelEdges;
    }
}
