/*
 * Writes an XML diff of two views with three sections. Deleted lists attached nodes of before
 * whose key is absent from after or has another kind there, and added lists the same the other way
 * round. Changed lists entity nodes of after whose key finds an entity in before with a different
 * edge count in either direction. Unlike ViewDiffCounter, nodes are matched by key through
 * findNode rather than by descriptor. NodeSelector checks are off while printing.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeSelector;
import com.miretra.util.xml.XMLPrinter;


public class ViewDiffPrinter {

    private final HiViewContext before;
    private final HiViewContext after;

    public ViewDiffPrinter(HiViewContext before, HiViewContext after) {
        this.before = before;
        this.after = after;
    }

    public void printDiff(XMLPrinter xp) {

        try {

            // finally sets this back to true, not to whatever value it held before.
            NodeSelector.checksEnabled = false;

            // Nodes of before that are missing in after
            xp.startElement("deleted");
            reportMissing(before, after, xp);
            xp.endElement("deleted");

            // Nodes of after that are missing in before
            xp.startElement("added");
            reportMissing(after, before, xp);
            xp.endElement("added");

            // Reports nodes that are now different
            xp.startElement("changed");
            reportEdgeCounts(after, before, xp);
            xp.endElement("changed");

        } finally {
            NodeSelector.checksEnabled = true;
        }
    }

    /**
     * Reports nodes of one view that are missing in, or have another kind in, the other view.
     */
    private void reportMissing(HiViewContext source, HiViewContext target, XMLPrinter xp) {

        for (HiViewObject v : source.getNodes()) {

            if (!v.isAttached()) {
                continue;
            }

            // Matching is by key alone; the kind is compared only after a node is found.
            HiViewObject v2 = target.findNode(v.getKey(), false);
            if (v2 == null) {

                xp.startElement("node");
                xp.attribute("key", v);
                xp.attribute("type", v.kind());
                xp.endElement("node");

            } else if (!v.kind().equals(v2.kind())) {

                // A kind mismatch is seen by both passes, so such a node shows up under deleted
                // and under added, each time with the other view's kind as target-type.
                xp.startElement("node");
                xp.attribute("key", v);
                xp.attribute("type", v.kind());
                xp.attribute("target-type", v2.kind());
                xp.endElement("node");

            }

        }
    }

    /**
     * Reports entity nodes that have changed edge counts.
     */
    private void reportEdgeCounts(HiViewContext current, HiViewContext baseline, XMLPrinter xp) {

        for (HiViewObject v : current.getNodes()) {

            if (!v.isAttached()) {
                continue;
            }

            // v2 may be null; instanceof is then false, so nodes missing from baseline are skipped
            // here, as they are already listed under added.
            HiViewObject v2 = baseline.findNode(v.getKey(), false);
            if (v instanceof EntityNode && v2 instanceof EntityNode) {

                EntityNode n1 = (EntityNode) v;
                EntityNode n2 = (EntityNode) v2;

                // Direction 1 feeds the "to" report and direction 0 the "from" report, each
                // counted in the node's own view.
                int edges1to2 = countEdges(n1, 1);
                int edges2to2 = countEdges(n2, 1);

                int edges1from2 = countEdges(n1, 0);
                int edges2from2 = countEdges(n2, 0);

                // For example, a current count of 3 against a baseline of 5 writes edge-count-to
                // with current=3 and baseline=5; equal counts write nothing.
                if (edges1to2 != edges2to2) {
                    xp.startElement("edge-count-to");
                    xp.attribute("key", v);
                    xp.attribute("type", v.kind());
                    xp.attribute("current", edges1to2);
                    xp.attribute("baseline", edges2to2);
                    xp.endElement("edge-count-to");
                }

                if (edges1from2 != edges2from2) {
                    xp.startElement("edge-count-from");
                    xp.attribute("key", v);
                    xp.attribute("type", v.kind());
                    xp.attribute("current", edges1from2);
                    xp.attribute("baseline", edges2from2);
                    xp.endElement("edge-count-from");
                }

            }

        }
    }


    private int countEdges(EntityNode node, int dir) {
        int c = 0;
        for (Edge e : node.getGraphNode().edges(dir)) {
            // The same rule as in ViewDiffCounter: only edges that the node's context cannot look
            // up are counted.
            if (node.getContext().lookupEdge(e) == null) {
                c++;
            }
        }
        return c;
    }


}
