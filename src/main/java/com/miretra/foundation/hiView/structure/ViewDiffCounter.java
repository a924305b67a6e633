/*
 * Compares two views node by node in both directions and logs each difference, keeping a running
 * count. compare resets the count and runs compareNodes from view1 to view2 and then back, before
 * logging a summary. NodeSelector checks are switched off meanwhile and set back to true in
 * finally, even if a comparison throws. Nodes match by their descriptor's kind, name and scope
 * under the given mode. Entity pairs are also compared on their two edge counts.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeDescriptor;
import com.miretra.foundation.hiView.NodeSelector;
import com.miretra.logging.HeadwayLogger;


public class ViewDiffCounter {

    private final HiViewContext view1;
    private final HiViewContext view2;

    /**
     * Shared by both passes, so a mismatch seen from each side is counted twice.
     */
    private int diffCount = 0;

    public ViewDiffCounter(HiViewContext view1, HiViewContext view2) {
        this.view1 = view1;
        this.view2 = view2;
    }

    public void compare(int mode) {

        try {

            NodeSelector.checksEnabled = false;

            // Reset so that repeated calls to compare do not add up.
            diffCount = 0;

            int c1 = compareNodes(view1, view2, "Node1", mode);
            int c2 = compareNodes(view2, view1, "Node2", mode);

            if (diffCount == 0) {
                // Every node can find a match while the attached counts still differ, for example
                // 10/12, so that case gets its own message.
                if (c1 == c2) {
                    HeadwayLogger.info("[End] No (zero) differences found (" + c1 + "/" + c2 + " nodes)");
                } else {
                    HeadwayLogger.info("[End] Node count mismatch between views (" + c1 + "/" + c2 + " nodes)");
                }
            } else {
                HeadwayLogger.info("[End] " + diffCount + " differences found (" + c1 + "/" + c2 + " nodes)");
            }


        } finally {
            NodeSelector.checksEnabled = true;
        }


    }


    private int compareNodes(HiViewContext source, HiViewContext target, String alias, int mode) {
        int count = 0;

        for (HiViewObject v : source.getNodes()) {

            // Detached nodes are neither compared nor included in the returned count.
            if (!v.isAttached()) {
                continue;
            }

            count++;

            NodeDescriptor key = new NodeDescriptor(v);
            HiViewObject n2 = target.findMatchingNode(key.kind, key.name, key.scope, mode, false);
            if (n2 == null) {

                HeadwayLogger.info(alias + " not found: " + v + " (" + v.kind() + ")");
                diffCount++;

            } else if (!v.kind().equals(n2.kind())) {

                HeadwayLogger.info(alias + " found but has type mismatch: " + v + " (" + v.kind() + ")");
                diffCount++;

            } else if (v instanceof EntityNode) {

                if (!(n2 instanceof EntityNode)) {

                    HeadwayLogger.info(alias + " entity found, but not as an entity: " + v + " (" + v.kind() + ")");
                    diffCount++;

                } else {

                    EntityNode n1 = (EntityNode) v;
                    EntityNode n2n = (EntityNode) n2;

                    // Reached only when both nodes are entities; each direction that differs adds
                    // one difference.
                    if (countEdges(n1, 1) != countEdges(n2n, 1)) {
                        HeadwayLogger.info("To edges in " + alias + " mismatches edges: " + v + " (" + v.kind() + ")");
                        diffCount++;
                    }

                    if (countEdges(n1, 0) != countEdges(n2n, 0)) {
                        HeadwayLogger.info("From edges in " + alias + " mismatches edges: " + v + " (" + v.kind() + ")");
                        diffCount++;
                    }

                }

            }

        }

        return count;
    }


    private int countEdges(EntityNode node, int dir) {
        int c = 0;
        for (Edge e : node.getGraphNode().edges(dir)) {
            // Only edges that the node's own context cannot look up are counted, so edges the view
            // already holds are ignored.
            if (node.getContext().lookupEdge(e) == null) {
                c++;
            }
        }
        return c;
    }


}
