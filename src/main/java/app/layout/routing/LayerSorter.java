package app.layout.routing;

import y.d.a;
import y.d.d;
import y.d.h;
import y.d.z;

/**
 * Temporarily removes flagged edges from the graph of a layout context and reinserts them afterwards
 */
public class LayerSorter {
    /**
     * Filled by pruneMarkedEdges and never cleared, so layerNodes reinserts every edge hidden so
     * far, in the order they were hidden.
     */
    private a marked;
    private LayoutContext context;

    public LayerSorter(LayoutContext aContext) {
        marked = new a();
        context = aContext;
    }

    /**
     * Hides all edges flagged by k() and remembers them as marked edges.
     */
    public void pruneMarkedEdges() {
        d g = context.getGraph();
        z edges = g.int__3();
        while(edges.do_()) {
            // An edge is recorded before it is hidden so that layerNodes can find it again.
            if(edges.f().k()) {
                marked.if__4(edges.f());
                g.case__2(edges.f());
            }
            edges.if_();
        }
    }

    /**
     * Reinserts all marked edges. An edge whose node j() has no incoming edges is added as a root,
     * any other edge becomes the successor of one of those incoming edges, preferably one of type 1.
     */
    public void layerNodes() {
        d g = context.getGraph();
        z edges = marked.c();
        while(edges.do_()) {
            h current = edges.f();

            if(current.j().void_() == 0) {
                g.a(current);
                context.addRoot(current);
                context.rootAdded();
                // Ranks are reassigned after every added root, not once at the end.
                context.assignRanks(context.getRoots().goto_());
            } else {
                h max = null;
                z inEdges = current.j().byte_();
                while(inEdges.do_()) {
                    // The first incoming edge is only a fallback. Each later edge of type 1
                    // replaces it, so the last type-1 edge wins.
                    if(max == null) {
                        max = inEdges.f();
                    }
                    if(context.getEdgeData(inEdges.f()).getInfo().getType() == 1) {
                        max = inEdges.f();
                    }
                    inEdges.if_();
                }

                // The edge is reinserted into the graph before it is registered as a successor.
                g.a(current);
                context.setSuccessor(max, current);
                context.successorAdded();
            }

            edges.if_();
        }
    }
}
