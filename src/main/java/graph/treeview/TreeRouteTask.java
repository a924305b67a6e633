package graph.treeview;

import app.flow.model.NodeMap;
import app.flow.model.NodeVisitor;
import app.flow.model.TreeNodeInfo;
import app.flow.model.TreeTraversal;
import app.flow.solver.EmbeddingContext;
import y.c.b.d.i;
import y.d.a;
import y.d.h;
import y.d.j;
import y.d.y_2;
import y.d.z;

/**
 * Layout stage that stores integer values for the edges in an edge map
 * before running the layout of its superclass.
 */
public class TreeRouteTask extends i {
    /** Global Reference to the embedded edge information. */
    private EmbeddingContext edgeProvider;

    /** Global Reference to the tree graph. */
    private NodeMap nodeMap;

    /**
     * Sets the embedded edge information.
     * @param ec the embedded edge information.
     */
    public void setEdgeProvider(EmbeddingContext ec) {
        // The value is read only when if_() runs, so it must be set before then. Otherwise the
        // visitor fails with a NullPointerException at the first inner tree node.
        edgeProvider = ec;
    }

    /**
     * Sets the tree graph.
     * @param nodeMap the tree graph.
     */
    public void setNodeMap(NodeMap nodeMap) {
        // This must be set before if_() runs, because collectEdges() calls getRoot() on it.
        this.nodeMap = nodeMap;
    }

    /**
     * Stores 1 for every edge of the graph and 50000 for the counterparts
     * of the edges collected from the inner tree nodes, then calls the
     * superclass implementation and disposes the edge map.
     */
    public void if_() {
        boolean flag = Settings.flag;
        // The map is handed back through N.g().a only after super.if_() returns, so it holds its
        // values for the whole superclass run.
        j edgeValues = N.g().t();
        z temp = N.g().int__3();
        // first pass: every edge of the graph
        while (true) {
            if (temp.do_()) {
                edgeValues.a(temp.f(), 1);
                temp.if_();
                if (flag) {
                    break;
                }
                if (!flag) {
                    continue;
                }
            }
            // Collecting starts only after the first pass, so for any edge touched by both passes
            // the 50000 call comes after the 1.
            temp = collectEdges().c();
            break;
        }
        // second pass: the edges collected from the tree
        while (temp.do_()) {
            h e = temp.f();
            // The value is stored under N.a(e), not under the collected edge e itself.
            edgeValues.a(N.a(e), 50000);
            temp.if_();
            if (flag) {
                return;
            }
            if (flag) {
                break;
            }
        }
        // The map is passed to if__3 only after both passes have run.
        if__3(edgeValues);
        super.if_();
        N.g().a(edgeValues);
    }

    /**
     * Collects the edges that the edge provider reports for the
     * inner nodes of the tree.
     * @return the collected edges.
     */
    private a collectEdges() {
        NodeCollector c = new NodeCollector();
        TreeTraversal.visitDepthFirstFromEdge(c, nodeMap);
        return c.collected;
    }

    /**
     * Node visitor that collects the edges of the inner tree nodes.
     */
    private class NodeCollector implements NodeVisitor {
        a collected = new a();

        /**
         * Adds the edges of the graph node of the visited tree node,
         * unless the tree node is the root or a leaf.
         * @param tn the currently traversed tree node.
         */
        public void visit(app.flow.model.Node tn) {
            boolean eval = Settings.flag;
            // The root and the leaves contribute nothing, so a tree made of only a root yields an
            // empty collection.
            if (tn.isRoot()) {
                return;
            }
            if (tn.isLeaf()) {
                return;
            }
            // Every inner node must be a TreeNodeInfo, or this cast throws ClassCastException.
            TreeNodeInfo info = ((TreeNodeInfo) tn);
            y_2 gn = info.getGraphNode();
            z temp = edgeProvider.getNodeFace(gn).c();
            do {
                if (!temp.do_()) {
                    return;
                }
                h e = temp.f();
                collected.add(e);
                temp.if_();
            } while (!eval);
        }
    }
}
