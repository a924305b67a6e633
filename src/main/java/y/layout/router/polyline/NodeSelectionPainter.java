/*
 * Makes each grid cell record which nodes lie within the margin of it. initialize adds every
 * node's box, grown by the margin, to the graph controller with a NodeTag. finishCell later reads
 * back the tagged items the controller reports for a cell and stores their nodes under
 * DataKeys.NODE_LIST, which the penalty calculators read.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.base.NodeCursor;
import y.geom.Rectangle2D2;
import layout.sequence.LayoutGraph;

class NodeSelectionPainter extends AbstractPenaltyStage {
    public void initialize(RoutingContext2 context, EdgeRouterStage stage) {
        int flag = PenaltyCalculator.interruptFlag;
        super.initialize(context, stage);
        LayoutGraph edgeInfo = context.getEdgeInfo();
        double margin = context.getContext().getMargin();
        // With a margin of zero or less no boxes are added, so every cell later gets an empty node
        // list.
        if (margin > 0.0d) {
            NodeCursor it = edgeInfo.getNodeCursor();
            while (it.valid()) {
                Node current = it.current();
                Rectangle2D2 nodeBox = edgeInfo.getNodeBox(current);
                Rectangle2D2 inflated = new Rectangle2D2(nodeBox.getX() - margin, nodeBox.getY() - margin, nodeBox.getWidth() + (2.0d * margin), nodeBox.getHeight() + (2.0d * margin));
                getGraphController().addItem(inflated, new NodeTag(current));
                it.next();
                if (flag != 0) {
                    return;
                }
            }
        }
    }

    public void finishCell(GridCell gridCell) {
        int flag = PenaltyCalculator.interruptFlag;
        List allItems = getGraphController().getAllItems(gridCell);
        List nodes = getGraphController().getNodes(gridCell);
        ArrayList nearbyNodes = new ArrayList<>();
        Iterator it = allItems.iterator();
        while (it.hasNext()) {
            RectObjectPair rectObjectPair = (RectObjectPair) it.next();
            // Items without a NodeTag, such as other stages' markers, are ignored.
            if (!(rectObjectPair.getLabel() instanceof NodeTag)) {
                continue;
            }
            Node node = ((NodeTag) rectObjectPair.getLabel()).node;
            if (flag != 0) {
                return;
            }
            // Nodes the controller already reports for the cell itself are left out, so the list
            // holds only nodes that reach the cell through the margin.
            if (nodes.contains(node)) {
                continue;
            }
            nearbyNodes.add(node);
            if (flag != 0) {
                break;
            }
        }
        gridCell.put(DataKeys.NODE_LIST, nearbyNodes);
    }

    private static class NodeTag {
        private final Node node;

        private NodeTag(Node node) {
            this.node = node;
        }
    }
}
