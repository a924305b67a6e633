package app.layout.routing;

import y.d.a;
import y.d.d;
import y.d.e;
import y.d.h;
import y.d.i;
import y.d.j;
import y.d.y_2;
import y.d.z;

/**
 * Removes all multiple edges between 2 nodes.
 * Every parallel edge is registered as successor of one edge chosen as default. Marks all pruned edges
 */
public class ParallelEdgeMerger {
    /**
     * Map which assigns a set of successors to a parallel edge
     */
    private j successorMap;
    private d graph;
    /**
     * Contains all pruned edges
     */
    private a edgeSet;

    public ParallelEdgeMerger() {
        // Accumulates hidden edges across calls and is never cleared.
        edgeSet = new a();
    }

    /**
     * Hides every edge of a node that leads to a neighbour already reached by another edge of that node
     * and registers it as successor of that other edge.
     */
    public void mergeParallelEdges(d g) {
        graph = g;
        // Created here and released only by disposeMaps.
        successorMap = graph.t();
        i edgepath = graph.f();

        e nc = graph.b();
        while(nc.do_()) {
            y_2 v = nc.c();
            h edge = null;
            z inEdges = v.char_();

            // remember the first edge to each neighbour, hide the others
            while(inEdges.do_()) {
                h e1 = inEdges.f();
                y_2 u = e1.for_(v);
                // edgepath holds, for each neighbour u, the first edge of v seen reaching u; null
                // means none yet.
                edge = (h) edgepath.for_(u);

                if(edge != e1) {
                    if(edge == null) {
                        edgepath.a(u, e1);
                    } else {
                        // A successor list is created only when the first parallel edge is found.
                        if(successorMap.for_(edge) == null) {
                            successorMap.a(edge, new a());
                        }
                        a succs = (a) successorMap.for_(edge);
                        succs.add(e1);
                        edgeSet.if__4(e1);
                        graph.case__2(e1);
                    }
                }

                inEdges.if_();
            }

            // clear the neighbour entries before the next node
            inEdges = v.char_();
            while(inEdges.do_()) {
                edge = inEdges.f();
                // Reset every neighbour entry so that the next node starts with an empty map.
                edgepath.a(edge.for_(v), null);
                inEdges.if_();
            }

            nc.if_();
        }

        graph.a(edgepath);
    }

    /**
     * Registers all multiple edges by expanding sourceList by all overlayed edges
     */
    public void copyMarkedInto(LayoutContext context, a sourceLsit) {
        // Appends the hidden edges to sourceLsit in the order they were hidden.
        z edges = edgeSet.c();
        while(edges.do_()) {
            sourceLsit.add(edges.f());
            edges.if_();
        }
    }

    /**
     * Disposes the successor map
     */
    public void disposeMaps() {
        // graph is set only by mergeParallelEdges, so that method must run first.
        graph.a(successorMap);
    }
}
