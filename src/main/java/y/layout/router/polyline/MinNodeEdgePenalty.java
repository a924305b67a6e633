/*
 * Adds a fixed penalty to path steps that pass close to nodes other than the routed edge's ends.
 * Each grid cell carries a NODE_LIST of nearby nodes, filled by NodeSelectionPainter.finishCell,
 * and an EDGE_LIST. A step from one cell to the next counts as a violation in two cases: it moves
 * into the area of a reachable node not near the current cell, or it leaves a node near the target
 * while the path has been outside both endpoint sides. The weight and endpoint data are loaded per
 * edge in initialize, after setContext has set the reachability checker.
 */
package y.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.geom.Rectangle2D2;
import y.layout.PortLocation;
import layout.grouping.ReachabilityChecker;

class MinNodeEdgePenalty extends PenaltyCalculator {
    private int penaltyWeight;
    private Node sourceNode;
    private Node targetNode;
    private Rectangle2D2 sourceBox;
    private Rectangle2D2 targetBox;
    private ReachabilityChecker nodeFilter;
    private boolean active;

    protected void reset() {
        super.reset();
        this.sourceNode = null;
        this.targetNode = null;
        this.sourceBox = null;
        this.targetBox = null;
        this.nodeFilter = null;
    }

    protected void setContext(RoutingContext2 context) {
        super.setContext(context);
        this.nodeFilter = context.getHierarchy();
    }

    protected void initialize(RoutingContext routingContext) {
        super.initialize(routingContext);
        this.penaltyWeight = routingContext.getSettings().getPenalties().getWeight();
        // A weight of zero or less turns both penalty methods off, and the endpoint fields below
        // are then left unset.
        this.active = this.penaltyWeight > 0;
        if (this.active) {
            this.sourceNode = routingContext.getEdge().getSource();
            this.targetNode = routingContext.getEdge().getTarget();
            this.sourceBox = routingContext.getSourceInfo().getBox();
            this.targetBox = routingContext.getTargetInfo().getBox();
        }
    }

    protected double nodePenalty(SearchNode searchNode) {
        double d = 0.0d;
        // Judges the step that reached this search node, from its parent's cell into its own; a
        // start node without a parent is never penalised.
        if (this.active && searchNode.getParent() != null && isViolatingSegment(searchNode.getParent(), searchNode.getCell())) {
            d += this.penaltyWeight;
        }
        return d;
    }

    double[] edgePenalties(SearchNode searchNode, GridCell gridCell, Box2[] boxes, EdgeRoutingInfo[] routingInfos, double[] costs) {
        double penalty;
        if (this.active && isViolatingSegment(searchNode, gridCell)) {
            penalty = this.penaltyWeight;
        } else {
            penalty = 0.0d;
        }
        // Every box gets the same value; for example, weight 5 with three boxes gives [5, 5, 5],
        // and with no violation the array stays all zeros.
        double[] penalties = new double[boxes.length];
        if (penalty > 0.0d) {
            Arrays.fill(penalties, penalty);
        }
        logPenalty("punish minimal node to edge distance", penalty, false);
        return penalties;
    }

    private boolean hasOpenNeighbour(GridCell gridCell) {
        Iterator it = getNodeList(gridCell).iterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            if (!this.nodeFilter.isUnreachable(node) && node != this.sourceNode) {
                return true;
            }
        }
        return false;
    }

    private boolean isViolatingSegment(SearchNode searchNode, GridCell gridCell) {
        GridCell cell = searchNode.getCell();
        List edgeList = getEdgeList(cell);
        List nodeList = getNodeList(cell);
        List nextNodeList = getNodeList(gridCell);
        // First case: the step enters the area of a reachable node not listed for the current
        // cell, and that node neither touches the target box nor holds a fixed port.
        Node blockingNode = findBlockingNode(nodeList, nextNodeList, edgeList);
        if (blockingNode != null && !insideTargetBox(blockingNode) && !intersectsPortBox(blockingNode)) {
            return true;
        }
        // Second case: the step leaves a node near the current cell that touches the target box or
        // holds a fixed port, and this counts only once the path has been outside both endpoint
        // sides.
        Node foreignNode = findForeignNode(nodeList, nextNodeList, getEdgeList(gridCell));
        return foreignNode != null && (insideTargetBox(foreignNode) || intersectsPortBox(foreignNode)) && spansSourceAndTarget(searchNode);
    }

    // walks back along the path; true only if it left both the source side and the target side
    private boolean spansSourceAndTarget(SearchNode searchNode) {
        int flag = PenaltyCalculator.interruptFlag;
        boolean allSourceSide = true;
        boolean allTargetSide = true;
        SearchNode step = searchNode;
        while ((allSourceSide || allTargetSide) && step != null) {
            GridCell cell = step.getCell();
            // A cell counts for a side when the layout info marks it so, or when that endpoint's
            // node is in the cell's node list.
            allSourceSide &= getLayoutInfo().isSourceSide(cell) || getNodeList(cell).contains(this.sourceNode);
            allTargetSide &= getLayoutInfo().isTargetSide(cell) || getNodeList(cell).contains(this.targetNode);
            step = step.getParent();
            if (flag != 0) {
                break;
            }
        }
        return !allSourceSide && !allTargetSide;
    }

    private boolean insideTargetBox(Node node) {
        return inflatedBoxOverlaps(this.targetBox, node);
    }

    private boolean intersectsPortBox(Node node) {
        // Tests the fixed port candidates of the routed edge's node info, fetched with false, as
        // points against the given node's box.
        PortCandidates nodeInfo = getContext().getNodeInfo(getLayoutInfo().getEdge());
        List fixedCandidates = nodeInfo.getFixedCandidates(false);
        if (!fixedCandidates.isEmpty()) {
            Rectangle2D2 nodeBox = getContext().getEdgeInfo().getNodeBox(node);
            Iterator it = fixedCandidates.iterator();
            while (it.hasNext()) {
                if (nodeBox.contains(nodeInfo.getPoint((PortLocation) it.next(), false))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean inflatedBoxOverlaps(Rectangle2D2 box, Node node) {
        double margin = getContext().getContext().getMargin();
        Rectangle2D2 nodeBox = getContext().getEdgeInfo().getNodeBox(node);
        // Example: a margin of 5 turns a node box at (10, 10) sized 20x20 into one at (5, 5) sized
        // 30x30 before the overlap test.
        Rectangle2D2 inflated = new Rectangle2D2(nodeBox.getX() - margin, nodeBox.getY() - margin, nodeBox.getWidth() + (2.0d * margin), nodeBox.getHeight() + (2.0d * margin));
        return inflated.intersects(box);
    }

    private Node findBlockingNode(List currentNodes, List nextNodes, List edgeNodes) {
        // Returns the first reachable node that is new to the next cell. A node that is also in
        // the edge list is returned only when that list holds the source node and the next cell
        // has more than one nearby node.
        for (Node node : (List<Node>) nextNodes) {
            if (!this.nodeFilter.isUnreachable(node) && !currentNodes.contains(node)) {
                if (!edgeNodes.contains(node)) {
                    return node;
                }
                if (edgeNodes.contains(this.sourceNode) && nextNodes.size() > 1) {
                    return node;
                }
            }
        }
        return null;
    }

    private Node findForeignNode(List currentNodes, List nextNodes, List edgeNodes) {
        // Picks a reachable node near the current cell that is in neither the next cell's node
        // list nor the current cell's edge list.
        for (Node node : (List<Node>) currentNodes) {
            if (!this.nodeFilter.isUnreachable(node) && !nextNodes.contains(node) && !edgeNodes.contains(node)) {
                return node;
            }
        }
        return null;
    }

    private List getNodeList(GridCell gridCell) {
        return (List) gridCell.get(DataKeys.NODE_LIST);
    }

    private List getEdgeList(GridCell gridCell) {
        return (List) gridCell.get(DataKeys.EDGE_LIST);
    }
}
