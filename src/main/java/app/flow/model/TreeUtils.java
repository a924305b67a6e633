package app.flow.model;

import y.d.ab;
import y.d.g;

/**
 * Static Tree Utilities.
 */
public class TreeUtils {

    //=====================================[ PUBLIC CLASS METHODS ]===============

    /**
     * Get root of arbitrary node.
     * @param n the node for which the root should be found.
     * @return the root node that is related to the passed node.
     * @see Node#getParent()
     * @see Node#isRoot()
     */
    public static Node findRoot(Node n) {
        // This follows parent links until a node reports isRoot(). A null argument throws
        // NullPointerException.
        int x = TreeNode.counter;
        Node parent = n, m;
        while (!parent.isRoot()) {
            parent = parent.getParent();
            if (x != 0) {
                return parent;
            }
            if (x != 0) {
                break;
            }
        }
        m = parent;
        return m;
    }

    /**
     * Indicates whether or not both nodes have the same parent.
     * @param x1 node to test.
     * @param x2 node to test.
     * @return <code>true</code> if both nodes have the same parent;
     * <code>false</code> otherwise.
     */
    public static boolean haveSameParent(Node x1, Node x2) {
        // Roots never count as siblings. Without this check, two distinct roots would compare
        // equal because both parents are null.
        if (x1.isRoot() || x2.isRoot()) {
            return false;
        }
        if (x1.getParent() == x2.getParent()) {
            return true;
        }
        return false;
    }

    /**
     * Find sibling ancestor pair of two arbitrary nodes equal depth.
     * @param n1 node to test.
     * @param n2 node to test.
     * @return an array of length two containing the nodes.
     */
    public static Node[] findSiblingPair(Node n1, Node n2) {
        int x = TreeNode.counter;
        // Both nodes must have a parent, because the final loop compares parents.
        if (n1.isRoot() || n2.isRoot()) {
            throw new RuntimeException("Node is Root Node !!");
        }
        // The deeper node is lifted first until both depths match. For depths 4 and 2, a is lifted
        // twice. Then both are lifted together until their parents match. The result is only
        // correct if depth fields agree with the parent links.
        Node a = n1, b = n2;
        do {
            if (a.getDepth() > b.getDepth()) {
                a = a.getParent();
                if (x != 0) {
                    break;
                }
                if (x == 0) {
                    continue;
                }
                ab.do_ = !ab.do_;
            }
            while (a.getDepth() < b.getDepth()) {
                b = b.getParent();
                if (x != 0) {
                    return (new Node[] {a, b});
                }
                if (x != 0) {
                    break;
                }
            }
            break;
        } while (true);
        // If the nodes are equal, or one is an ancestor of the other, this loop ends at once.
        // lowestCommonAncestor then returns that node's parent.
        while (!haveSameParent(a, b)) {
            a = a.getParent();
            b = b.getParent();
            if (x != 0) {
                break;
            }
        }
        return (new Node[]{a, b});
    }

    /**
     * Find lowest common ancestor of two arbitrary nodes.
     * @param n1 node to test.
     * @param n2 node to test.
     * @return the common ancestor of the passed nodes.
     */
    public static Node lowestCommonAncestor(Node n1, Node n2) {
        return findSiblingPair(n1, n2)[0].getParent();
    }

    /**
     * Tests whether one of the passed nodes is an ancestor of the other
     * (or both are the same node).
     * @param np1 node to test.
     * @param np2 node to test.
     * @return the node that is the ancestor of the other one;
     * <code>null</code> otherwise.
     */
    public static Node commonNodeOrNull(Node np1, Node np2) {
        // Both nodes must be non-root.
        int eval = TreeNode.counter;
        if (np1.isRoot() || np2.isRoot()) {
            throw new RuntimeException("Node is Root Node !!");
        }
        Node p1 = np1, p2 = np2;
        do {
            // Example: if np1 has depth 3 and is a child of np2 at depth 2, p1 is lifted once,
            // equals p2, and np2 is returned.
            if (p1.getDepth() > p2.getDepth()) {
                p1 = p1.getParent();
                if (eval != 0) {
                    break;
                }
                if (eval == 0) {
                    continue;
                }
            }
            if (p1 == p2) {
                return p2;
            }
            break;
        } while (true);
        while (p1.getDepth() < p2.getDepth()) {
            p2 = p2.getParent();
            if (eval != 0) {
                return null;
            }
            if (eval != 0) {
                break;
            }
        }
        // Only when one node lies on the other's path to the root do both variables meet.
        // Otherwise the result is null.
        if (p1 == p2) {
            return p1;
        }
        return null;
    }

    /**
     * Returns the first leaf met in a breadth-first traversal.
     * @param r the node from which the look up operation should bootstrap.
     * @return the found leaf.
     */
    public static Node findLastLeaf(Node r) {
        int x = TreeNode.counter;
        Node ln = null;
        boolean flag = false;
        ab list = new ab();
        list.int_(r);
        do {
            if (flag) {
                return ln;
            }
            // The loop stops at the first node taken from the list that is a leaf. That leaf's
            // children are never read.
            Node nd = ln = (Node) list.if__3();
            if (ln.isLeaf()) {
                flag = true;
                if (x == 0) {
                    continue;
                }
            }
            g children = nd.childIterator();
            do {
                if (!children.do_()) {
                    break;
                }
                list.int_((Node) children.for_());
                children.if_();
                if (x != 0) {
                    return ln;
                }
            } while (true);
        } while (true);
    }

    /**
     * Convenience method to construct human readable ASCII art of the tree hierarchy.
     * @param n the node of the visited element.
     * @return the stringified representation of the element.
     */
    public static String dumpTree(Node n) {
        // Each node adds its toString() in visit order, with no indentation of its own.
        TreeDumper td = new TreeDumper();
        TreeTraversal.visitBreadthFirst(td, n);
        return td.toString();
    }

    /**
     * Delegate method to {@link #dumpTree(Node)}.
     * @param nh the tree hierarchy.
     * @return the result delivered by the delegate method
     */
    public static String dumpTreeOf(NodeHolder nh) {
        return TreeUtils.dumpTree(nh.getRoot());
    }

    //============================[ INNER CLASSES ]=============================

    /**
     * Tree node visitor that builds human readable ASCII art of the tree hierarchy.
     */
    public static class TreeDumper implements NodeVisitor {

        //===============[ ATTRIBUTES ]===================

        /** The building string buffer. */
        String text;

        //===============[ CONSTRUCTORS ]==================

        /**
         * Default constructor.
         */
        public TreeDumper() {
            text = "";
        }

        //===============[ INTERFACE NodeVisitor ]==============

        /**
         * Appends the passed node in stringified form to the local buffer.
         * @param node the node to stringify.
         */
        public void visit(Node node) {
            text += node.toString();
        }

        /**
         * Interface Object: retrieves the stringified tree hierarchy.
         */
        public String toString() {
            return text;
        }
    }
}
