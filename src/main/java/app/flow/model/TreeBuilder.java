package app.flow.model;

import layout.grouping.ReachabilityChecker;
import layout.sequence.LayoutGraph;
import y.d.ab;
import y.d.e;
import y.d.y_2;

/**
 * Builds a tree from a graph.
 */
public class TreeBuilder {
    
    /**
     * Builds a tree in breadth-first order, starting at the start node
     * of the reachability checker for the passed graph.
     * @param domain the graph that will receive the tree model mapping.
     * @return the built tree.
     */
    public static NodeMap buildTree(LayoutGraph domain) {
        int x = TreeNode.counter;
        ReachabilityChecker checker = new ReachabilityChecker(domain);
        NodeMap tgm = new NodeMap(domain);
        ab visitQueue = new ab();
        ab visitorQueue = new ab();
        TreeNodeInfo root;
        // The root made here has no graph node. It becomes the parent of the start node's tree
        // node.
        tgm.setRoot((TreeNodeInfo) null);
        root = (TreeNodeInfo) tgm.getRoot();
        // The two queues stay in step. Each graph node is queued together with the tree node that
        // will parent its successors.
        visitorQueue.if__4(root);
        visitQueue.if__4(checker.getStartNode());
        do {
            if (visitQueue.isEmpty()) {
                break;
            }
            y_2 node = (y_2) visitQueue.if__3();
            TreeNodeInfo tni = (TreeNodeInfo) visitorQueue.if__3();
            e ci = checker.successorsOf(node).f();
            while (ci.do_()) {
                y_2 newNode = ci.c();
                // Every successor gets a new tree node, even one reached before. Only nodes for
                // which checker.visit returns true are queued for expansion. A later createNode
                // for the same graph node replaces its map association.
                TreeNodeInfo childTni = tgm.createNode(tni, newNode);
                tni.addChild(childTni);
                if (x != 0) {
                    break;
                }
                if (checker.visit(newNode)) {
                    visitorQueue.if__4(childTni);
                    visitQueue.if__4(newNode);
                }
                ci.if_();
                if (x != 0) {
                    break;
                }
            }
        } while (x == 0);
        // Disposal runs only after the whole queue has been processed.
        checker.dispose();
        if (ab.do_) {
            TreeNode.counter++;
        }
        return tgm;
    }
}
