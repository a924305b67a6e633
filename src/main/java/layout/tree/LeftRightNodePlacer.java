package layout.tree;

import java.util.ArrayList;

import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;

public class LeftRightNodePlacer extends AbstractNodePlacer {
    public static final byte MODE_LEFT = 0;
    public static final byte MODE_RIGHT = 1;
    public static final Object LEFT_RIGHT_KEY =
        "y.layout.tree.DelegatingNodePlacer.LEFT_RIGHT_DPKEY";

    private final NodePlacer leftPlacer;
    private final NodePlacer rightPlacer;
    private byte mode;

    /**
     * The two placers are stored as given and handed out by the getters; the visitor assigns them
     * to the left and right helper nodes.
     */
    public LeftRightNodePlacer(AbstractNodePlacer.PlacerSettings settings, NodePlacer left,
                               NodePlacer right) {
        super(settings);
        this.leftPlacer = left;
        this.rightPlacer = right;
    }

    /**
     * Returns a visitor that inserts one helper node per side between the root and its children.
     * Its finish() removes the helpers again, so it must run after visit().
     */
    public TreeVisitor createNodeLabel(PortContext ctx, LayoutGraph graph,
                                       Node root) {
        return new LeftRightState(graph, root);
    }

    /**
     * With a LEFT_RIGHT_KEY provider, every unmarked out-edge target goes right. Without one, the
     * out-edge targets after the first degree/2 are taken, i.e. the ones collectLeftNodes leaves;
     * a root of degree 5 gives 3.
     */
    protected NodeList collectRightNodes(Node node, LayoutGraph graph) {
        NodeList myAssignedNodes = new NodeList();
        DataProvider leftRightMap = graph.getDataProvider(LEFT_RIGHT_KEY);

        // If there is no specification how to separate
        // nodes on the left and on the right, simply
        // distribute them evenly.
        if (leftRightMap == null) {
            int first = node.degree() / 2;
            int i = 0;

            for (Edge e = node.firstOutEdge();
                 (e != null);
                 i++, e = e.nextOutEdge()) {
                if (i >= first) {
                    myAssignedNodes.add(e.target());
                }
            }

            return myAssignedNodes;
        }

        // Marked and unmarked are exact complements of collectLeftNodes, so every child lands
        // on exactly one side.
        for (EdgeCursor ec = node.outEdges(); ec.valid(); ec.next()) {
            final Edge actEdge = ec.current();

            if (!leftRightMap.isMarked(actEdge.target())) {
                myAssignedNodes.append(actEdge.target());
            }
        }

        return myAssignedNodes;
    }

    /**
     * With a LEFT_RIGHT_KEY provider, every marked out-edge target goes left. Without one, at most
     * degree / 2 out-edge targets are taken; a degree of 5 gives 2, and a degree of 1 gives none.
     */
    protected NodeList collectLeftNodes(Node node, LayoutGraph graph) {
        NodeList myAssignedNodes = new NodeList();
        DataProvider leftRightMap = graph.getDataProvider(LEFT_RIGHT_KEY);

        if (leftRightMap == null) {
            int second = node.degree() / 2;
            int i = 0;

            for (Edge e = node.firstOutEdge();
                 ((e != null) && (i < second));
                 i++, e = e.nextOutEdge()) {
                myAssignedNodes.add(e.target());
            }

            return myAssignedNodes;
        }

        for (EdgeCursor ec = node.outEdges(); ec.valid(); ec.next()) {
            final Edge actEdge = ec.current();

            if (leftRightMap.isMarked(actEdge.target())) {
                myAssignedNodes.add(actEdge.target());
            }
        }

        return myAssignedNodes;
    }

    /**
     * A node without out-edges gets the value stored in top unchanged. Otherwise the node's shape is
     * grown by its children's shapes, left branch first, then right branch.
     */
    public PortContext.PortData createRouteLayout(DataProvider top,
                                                  DataProvider bottom,
                                                  LayoutGraph graph, Node op,
                                                  byte portKind) {
        if (op.outDegree() == 0) {
            return (PortContext.PortData) top.get(op);
        }

        // These inherited fields and the fresh node list are replaced on every call, so they only
        // describe the node currently being placed.
        topMapper = top;
        bottomMapper = bottom;

        this.graph = graph;

        this.nodes = new ArrayList();

        // create a node just for children positioning
        ShapeTransformer st = nodeFor(op);
        // The parent's bounds are read once, before any child is combined, so every child is
        // aligned against the same reference values and not against the growing union.
        double ql = st.getMaxY();
        double ly = st.getHeight();
        double qr = st.getMaxX();
        double ry = st.getMinY();
        double cx = st.getCenterX();
        double cy = st.getCenterY();
        NodeList leftChildren = collectLeftNodes(op, graph);
        NodeList rightChildren = collectRightNodes(op, graph);

        // position left branch
        for (int i = 0; i < leftChildren.size(); i++) {
            Node child = (Node) leftChildren.get(i);
            ShapeTransformer cs = addNode(child);
            ShapeTransformer childSt = nodeFor(child);

            // Only MODE_LEFT takes the first case; MODE_RIGHT and any other value use the default
            // branch.
            switch (mode) {
            case MODE_LEFT:
                // attach at the right
                cs.shiftHorizontally(-childSt.getMaxY() + ql);
                cs.shiftVertically(-childSt.getCenterY() + cy);
                break;
            default:
                // attach at the bottom
                cs.shiftHorizontally(-childSt.getCenterX() + cx);
                cs.shiftVertically(-childSt.getHeight() + ly);
                break;
            }

            // combine parent to children
            st.combine(cs);
        }

        for (int i = 0; i < rightChildren.size(); i++) {
            Node child = (Node) rightChildren.get(i);
            ShapeTransformer cs = addNode(child);
            ShapeTransformer childSt = nodeFor(child);

            switch (mode) {
            case MODE_LEFT:
                // attach at the left
                cs.shiftHorizontally(-childSt.getMaxX() + qr);
                cs.shiftVertically(-childSt.getCenterY() + cy);
                break;
            default:
                // attach at the top
                cs.shiftHorizontally(-childSt.getCenterX() + cx);
                cs.shiftVertically(-childSt.getMinY() + ry);
                break;
            }

            // combine parent to children
            st.combine(cs);
        }

        // Child shifts only take effect once the combined shape is applied; until then the
        // returned original shape is not updated.
        st.applyModification();

        return st.getOriginalShape();
    }

    /**
     * Shapes are built inside createRouteLayout(), so reaching this method is an error.
     */
    protected ShapeTransformer createNode(Node op, byte portKind) {
        // we directly do it in createRouteLayout()
        throw new IllegalArgumentException("Should not reach");
    }

    protected byte sideOf(Node node) {
        throw new IllegalArgumentException("Should not reach");
    }

    public void layoutNode(Node v, DataAcceptor dpad) {
        // nothing to do
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }

    public NodePlacer getRightPlacer() {
        return rightPlacer;
    }

    public NodePlacer getLeftPlacer() {
        return leftPlacer;
    }

    private class LeftRightState implements TreeVisitor {
        private LayoutGraph graph;
        private Node root;
        private Node leftHelper;
        private Node rightHelper;

        LeftRightState(LayoutGraph graph, Node root) {
            this.graph = graph;
            this.root = root;
        }

        /**
         * The helpers copy the root's size and location, so the per-side placers start from the
         * root's geometry.
         */
        public void visit(DataAcceptor placers, DataAcceptor top,
                          DataAcceptor bottom) {
            // create two help nodes
            NodeLayout l = this.graph.getNodeLayout(root);
            leftHelper = graph.createNode();

            NodeLayout hl = graph.getLayout(leftHelper);
            hl.setSize(l.getWidth(), l.getHeight());
            hl.setLocation(l.getX(), l.getY());
            placers.set(leftHelper, leftPlacer);
            rightHelper = graph.createNode();
            hl = graph.getLayout(rightHelper);
            hl.setSize(l.getWidth(), l.getHeight());
            hl.setLocation(l.getX(), l.getY());
            placers.set(rightHelper, rightPlacer);

            // Children are collected before the root-to-helper edges exist. Otherwise the helpers
            // would count toward the degree split or be collected as children.
            NodeList leftNodes = collectLeftNodes(root, graph);
            NodeList rightNodes = collectRightNodes(root, graph);

            // connect to helper node
            NodeCursor nc = leftNodes.cursor();

            while (nc.valid()) {
                Node actNode = nc.current();
                // Only the source moves. The child keeps its edge and its data, but now hangs
                // below the helper.
                Edge actEdge = root.edgeTo(actNode);
                this.graph.reconnect(actEdge, leftHelper, actEdge.target());
                nc.next();
            }

            nc = rightNodes.cursor();

            while (nc.valid()) {
                Node actNode = nc.current();
                Edge actEdge = root.edgeTo(actNode);
                this.graph.reconnect(actEdge, rightHelper, actEdge.target());
                nc.next();
            }

            this.graph.createEdge(root, leftHelper);
            this.graph.createEdge(root, rightHelper);
        }

        public void finish() {
            // The next edge is read before reconnecting, because reconnect moves the edge off the
            // helper's out-edge list.
            Edge actEdge = leftHelper.firstOutEdge();

            while (actEdge != null) {
                Edge nextEdge = actEdge.nextOutEdge();
                this.graph.reconnect(actEdge, this.root, actEdge.target());
                actEdge = nextEdge;
            }

            // Removing the helper also drops its remaining edge from the root.
            graph.removeNode(leftHelper);
            actEdge = rightHelper.firstOutEdge();

            while (actEdge != null) {
                Edge nextEdge = actEdge.nextOutEdge();
                this.graph.reconnect(actEdge, this.root, actEdge.target());
                actEdge = nextEdge;
            }

            graph.removeNode(rightHelper);
        }
    }
}
