package app.flow.model;

import y.d.ab;
import y.d.g;

/**
 * Static tree traversal utilities.
 */
public class TreeTraversal {
    
    //=====================================[ PUBLIC CLASS METHODS ]===============

    /**
     * Visits every element of the hierarchy in breadth-first order.
     * @param v the tree node visitor that will be called for every hierarchy element met on the way.
     * @param node the node from which the hierarchy elements will be traversed.
     */
    public static void visitBreadthFirst(NodeVisitor v, Node node) {
        int x = TreeNode.counter;
        ab list = new ab();
        // The two traversals differ only in how nodes are put into the list: int_ here, do_ in
        // visitDepthFirst. The order of visits follows from that.
        list.int_(node);
        do {
            if (list.isEmpty()) {
                return;
            }
            Node nd = (Node) list.if__3();
            // The visitor runs before the children are read. A visitor that changes a node's
            // children therefore changes what is traversed below it.
            v.visit(nd);
            // On a TreeNode leaf, this call replaces a null or empty child list with a new empty
            // one, so the traversal alters leaves.
            g children = nd.childIterator();
            do {
                if (!children.do_()) {
                    break;
                }
                // Every child must implement Node, or this cast throws ClassCastException.
                list.int_((Node) children.for_());
                children.if_();
                if (x != 0) {
                    return;
                }
            } while (true);
        } while (true);
    }

    /**
     * Favorite method for visiting nodes in an instance of a graph hierarchy.
     * The source for visiting the nodes is a proper instance
     * of {@link app.flow.model.NodeHolder}.
     * This method calls
     * {@link #visitDepthFirst(NodeVisitor, Node)}.
     * @param v the tree node visitor that will be called for every hierarchy element met on the way.
     * @param h the root holder from which the hierarchy elements will be traversed.
     */
    public static void visitDepthFirstFromEdge(NodeVisitor v, NodeHolder h) {
        TreeTraversal.visitDepthFirst(v, h.getRoot());
    }

    /**
     * Visits every element of the hierarchy in depth-first order.
     * @param v the tree node visitor that will be called for every hierarchy element met on the way.
     * @param node the node from which the hierarchy elements will be traversed.
     */
    public static void visitDepthFirst(NodeVisitor v, Node node) {
        int x = TreeNode.counter;
        ab list = new ab();
        list.do_(node);
        do {
            if (list.isEmpty()) {
                return;
            }
            Node nd = (Node) list.if__3();
            v.visit(nd);
            g children = nd.childIterator();
            do {
                if (!children.do_()) {
                    break;
                }
                list.do_((Node) children.for_());
                children.if_();
                if (x != 0) {
                    return;
                }
            } while (true);
        } while (true);
    }

    /**
     * Favorite method for visiting nodes in an instance of a graph hierarchy.
     * The source for visiting the nodes is a proper instance
     * of {@link app.flow.model.NodeHolder}.
     * This method calls
     * {@link #visitBreadthFirst(NodeVisitor, Node)}.
     * @param v the tree node visitor that will be called for every hierarchy element met on the way.
     * @param h the root holder from which the hierarchy elements will be traversed.
     */
    public static void visitBreadthFirstFromEdge(NodeVisitor v, NodeHolder h) {
        TreeTraversal.visitBreadthFirst(v, h.getRoot());
    }

    /**
     * Recursively visits every element of the hierarchy, children before their parent.
     * @param v the tree node visitor that will be called for every hierarchy element met on the way.
     * @param node the node from which the hierarchy elements will be traversed.
     */
    public static void visitPostOrder(NodeVisitor v, Node node) {
        int x = TreeNode.counter;
        g children = node.childIterator();
        do {
            if (!children.do_()) {
                break;
            }
            // Recursion depth equals the tree height, so a very deep tree can end in
            // StackOverflowError. A parent is visited only after all of its children.
            visitPostOrder(v, (Node) children.for_());
            children.if_();
            if (x != 0) {
                return;
            }
            if (x != 0) {
                break;
            }
        } while (true);
        v.visit(node);
    }

    /**
     * Favorite method for visiting nodes in an instance of a graph hierarchy.
     * The source for visiting the nodes is a proper instance
     * of {@link app.flow.model.NodeHolder}.
     * This method calls
     * {@link #visitPostOrder(NodeVisitor, Node)}.
     * @param v the tree node visitor that will be called for every hierarchy element met on the way.
     * @param h the root holder from which the hierarchy elements will be traversed.
     */
    public static void visitPostOrderFromEdge(NodeVisitor v, NodeHolder h) {
        // Traversal starts at whatever the holder returns. For a NodeDataMap this is the root's
        // data element, not the root tree node.
        Node rootNode = h.getRoot();
        TreeTraversal.visitPostOrder(v, rootNode);
    }

}
