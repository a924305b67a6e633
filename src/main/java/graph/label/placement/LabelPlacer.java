/*
 * Computes horizontal bands where an edge label may sit between nodes, and the segments the label
 * can align to. computeLabelIntervals first calls placeEdgeLabel to get a band. It then either
 * passes that band to AlignmentLineCollector or returns one wide segment at the band's anchor
 * height. placeEdgeLabel takes one of two paths: for a hub node it enlarges the node to fill the
 * gap between its outgoing targets and incoming sources; otherwise it scores candidate heights
 * taken from the edges' blocked endpoints. The gap field spaces labels from nodes on both paths,
 * and leftAnchor and rightAnchor give a hub's scaled horizontal extent.
 */
package graph.label.placement;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import y.geom.Location;
import y.geom.NodeInsets;
import y.geom.Point2DOffset;
import y.geom.Rectangle2D2;
import y.graph.ChainList;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.Node;
import y.graph.NodeCursor;
import y.graph.NodeList;
import y.graph.NodeMap;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;
import layout.sequence.PointUtil;
import y.layout.grouping.GroupingKeys;
import layout.grouping.ReachabilityChecker;

class LabelPlacer {
    /**
     * Default for gap, in graph coordinate units.
     */
    public static final double DEFAULT_GAP = 30;

    /**
     * Multiplier that leftAnchor and rightAnchor apply to a hub's width; 1.0 keeps the width
     * unchanged.
     */
    private double scaleFactor = 1.0;

    /**
     * Upper limit on the scaled hub width; Double.MAX_VALUE leaves it effectively unbounded.
     */
    private double maxExtent = Double.MAX_VALUE;

    private static final double MIN_BOUND = 0;


    private static final double ZERO_BOUND = 0;


    /**
     * Distance kept between a label band and the borders of adjacent nodes when candidate heights
     * and hub positions are derived.
     */
    private double gap = DEFAULT_GAP;

    public void setGap(double gap) {
        this.gap = gap;
    }

    public double getGap() {
        return gap;
    }


    /**
     * Returns the alignment segments for edgeList's label, ordered by priority. The connecting
     * edges are looked up in placementMap with edgeList itself as the key, so the map must hold an
     * EdgeList under that key.
     */
    public SortedSet computeLabelIntervals(LayoutGraph layoutGraph, NodeList edgeList, NodeList edgeList2, NodeMap unusableRight,
                                           Map placementMap, Location anchor, boolean useEdgeCross, PlacementRegion region,
                                           NodeMap nodeSideMap, NodeMap labelSize
    ) {

        Rectangle rectangle = layoutGraph.getBoundingBox();
        double minX = rectangle.getMinX();
        double maxX = rectangle.getMaxX();

        // The band fixes the label height: either its anchor supplies the Y used below, or the
        // band itself goes to the collector.
        LabelBounds labelBounds = placeEdgeLabel(layoutGraph, edgeList, unusableRight, (EdgeList) placementMap.get(edgeList), anchor, region,
                nodeSideMap, labelSize);

        SortedSet intervals;
        if (useEdgeCross)
            intervals = AlignmentLineCollector.collectAlignmentLines(layoutGraph, edgeList2, edgeList, labelBounds, anchor, true, gap);
        else {
            // Without edge crossing, one segment at the band's height spans three graph widths, so
            // it reaches past every node. For example, minX 0 and maxX 100 give endpoints at -100
            // and 200.
            Location l1 = new Location(minX - (maxX - minX), labelBounds.getAnchor().getY());
            Location l2 = new Location(maxX + (maxX - minX), labelBounds.getAnchor().getY());
            intervals = new TreeSet(EdgeRouter.PrioritizedSegment.PRIORITY_ORDER);
            intervals.add(new EdgeRouter.PrioritizedSegment(l1, l2, 0));
        }
        return intervals;


    }


    /**
     * Returns the band a label may occupy, with an anchor on its vertical line. The band always
     * runs from one graph width left of minX to one width right of maxX. On the hub path the
     * node's size is also enlarged, both in nodeSizes and in the layout graph.
     */
    public LabelBounds placeEdgeLabel(LayoutGraph layoutGraph, NodeList edgeList, NodeMap unusableRight, EdgeList connectingEdges, Location anchor, PlacementRegion region,
                                      NodeMap nodeSideMap, NodeMap nodeSizes) {


        // Local copy of the shared PartialLayouter.abortFlag; the loops below test it, and it is
        // written back incremented only when ChainList.enabled is set.
        int abort = PartialLayouter.abortFlag;
        Rectangle rectangle = layoutGraph.getBoundingBox();
        double minX = rectangle.getMinX();
        double maxX = rectangle.getMaxX();
        double minY = rectangle.getMinY();
        double maxY = rectangle.getMaxY();

        double height = (maxY - minY);

        // y1, the top of the bounding box of edgeList's nodes, is the reference from which
        // per-node offsets are measured.
        Rectangle2D nodeBoundingBox = PointUtil.getBounds(layoutGraph, edgeList.nodes());
        double y1 = nodeBoundingBox.getMinY();
        double y;

        // A true entry in nodeSideMap for the first node selects the hub path, which returns
        // directly.
        if (nodeSideMap.getBool(edgeList.firstNode())) {
            // hub node: fit the label between the edges above and below it

            ReachabilityChecker checker = new ReachabilityChecker(layoutGraph);
            Node edgeListNode = edgeList.firstNode();
            EdgeList list1 = checker.outgoing(edgeListNode);
            EdgeList list2 = checker.incoming(edgeListNode);


            // Absent reachability results are treated as empty lists so that the cursors below can
            // run.
            if (list1 == null)
                list1 = new EdgeList();
            if (list2 == null)
                list2 = new EdgeList();
            // Only when both reachability lists are empty does the code fall back to the node's
            // direct out-edges and in-edges.
            if (list1.size() == 0 && list2.size() == 0) {
                list1.add(edgeListNode.outEdges());
                list2.add(edgeListNode.inEdges());
            }


            // blueMax ends as the largest center Y among outgoing edge targets, starting from the
            // box's minY. blueSet records whether any target exceeded that start.
            double blueMax = minY;
            boolean blueSet = false;
            EdgeCursor ec = list1.edges();
            double yMin;
            while (true) {
                if (ec.ok()) {
                    Edge edge = ec.edge();
                    yMin = layoutGraph.getCenterY(edge.target());
                    if (abort != 0)
                        break;
                    if (yMin > blueMax) {
                        blueMax = layoutGraph.getCenterY(edge.target());
                        blueSet = true;

                        double tinyHubCorrection = nodeBoundingBox.getCenterY() - layoutGraph.getCenterY(edge.source());
                    }
                    ec.next();
                    if (abort == 0)
                        continue;
                }
                // Once the cursor is exhausted, yMin becomes maxY, which seeds maxBlueEnd as the
                // starting bound for the incoming search.
                yMin = maxY;
                break;
            }
            double maxBlueEnd = yMin;

            boolean redSet = false;
            // maxBlueEnd ends as the smallest center Y among incoming edge sources below maxY, and
            // redSet records whether any source qualified. For example, targets at 50 and 120 with
            // sources at 300 and 260 give blueMax 120 and maxBlueEnd 260.
            EdgeCursor ec2 = list2.edges();

            double yMax;
            while (true) {
                if (ec2.ok()) {
                    Edge edge = ec2.edge();
                    yMax = layoutGraph.getCenterY(edge.source());
                    if (abort != 0)
                        break;
                    if (yMax < maxBlueEnd) {
                        maxBlueEnd = layoutGraph.getCenterY(edge.source());
                        redSet = true;
                        double maxRedStart = nodeBoundingBox.getCenterY() - layoutGraph.getCenterY(edge.target());
                    }
                    ec2.next();
                    if (abort == 0)
                        continue;
                }
                yMax = 0;
                break;
            }

            Point2DOffset labelSize = (Point2DOffset) nodeSizes.get(edgeListNode);
            double nodeHeight = labelSize.getHeight();
            double m;
            // When both sides are bounded, the free height is their distance, 260 - 120 = 140 in
            // the example; otherwise the label's stored height is used.
            if (redSet && blueSet) {
                m = maxBlueEnd - blueMax;
                if (abort != 0)
                    m = nodeHeight;
            } else
                m = nodeHeight;
            // The node never shrinks: the new height is at least the stored label height.
            double maxHeight = Math.max(nodeHeight, m);

            Point2DOffset newSize = new Point2DOffset(labelSize.getWidth(), maxHeight);

            // The enlarged size is written to both nodeSizes and the layout graph so that later
            // steps see the same size.
            nodeSizes.set(edgeListNode, newSize);
            layoutGraph.setSize(edgeListNode, newSize);
            y = 0;
            NodeInsets insets = NodeInsets.from(layoutGraph.getDataProvider(GroupingKeys.NODE_INSETS).get(edgeListNode));
            // With both bounds, y is centered between them, 190 in the example. With only blueSet,
            // y sits below blueMax by half the height plus gap and the top inset. With only
            // redSet, the placement is mirrored above maxBlueEnd using the bottom inset. With
            // neither, y stays 0.
            if (blueSet && redSet)
                y = (maxBlueEnd + blueMax) / 2;
            else if (blueSet && !redSet)
                y = blueMax + newSize.getHeight() / 2 + gap + insets.top;
            else if (!blueSet && redSet)
                y = maxBlueEnd - newSize.getHeight() / 2 - gap - insets.bottom;

            // The band's top edge is y and its height is maxHeight; the anchor shares that Y and
            // keeps the caller's X.
            return new LabelBounds(minX - (maxX - minX), y, (maxX - minX) * 3, maxHeight, new Location(anchor.getX(), y));

        }

        // Stores each node's location Y minus y1; these offsets are subtracted from the candidate
        // heights computed below.
        NodeMap yOffsets = layoutGraph.createNodeMap();
        NodeCursor nodes = edgeList.nodes();

        while (nodes.ok()) {
            Node source = nodes.node();
            yOffsets.setDouble(source, layoutGraph.getLocation(source).getY() - y1);
            nodes.next();
            if (abort != 0)
                break;
        }

        int index = 0;
        // One slot per connecting edge; an edge with neither endpoint marked in unusableRight
        // leaves its slot null.
        LabelCandidate[] candidates = new LabelCandidate[connectingEdges.size()];
        EdgeCursor ec = connectingEdges.edges();

        int targetPosFound;
        while (true) {
            if (ec.ok()) {
                Edge edge = ec.edge();
                targetPosFound = unusableRight.getBool(edge.target()) ? 1 : 0;
                if (abort != 0)
                    break;
                // Blocked target: a TOP candidate one gap past the target's bottom edge (center
                // plus half height), minus the source's offset.
                if (targetPosFound != 0) {
                    double y2 = layoutGraph.getCenterY(edge.target()) + layoutGraph.getHeight(edge.target()) / 2 + gap - yOffsets.getDouble(edge.source());
                    candidates[index] = new LabelCandidate(y2, LabelCandidate.TYPE_TOP);
                }
                // Blocked source: a BOTTOM candidate one gap plus the target's height before the
                // source's top edge, minus the target's offset. If both ends are blocked, this
                // replaces the TOP candidate.
                if (unusableRight.getBool(edge.source())) {
                    double j = layoutGraph.getHeight(edge.target());
                    double y2 = layoutGraph.getCenterY(edge.source()) - layoutGraph.getHeight(edge.source()) / 2 - gap - j - yOffsets.getDouble(edge.target());
                    candidates[index] = new LabelCandidate(y2, LabelCandidate.TYPE_BOTTOM);
                }
                index++;
                ec.next();
                if (abort == 0)
                    continue;
            }
            // The offsets map is released once the cursor is exhausted, and the counter is reset
            // so that scoring starts from zero.
            layoutGraph.disposeNodeMap(yOffsets);
            targetPosFound = 0;
            break;
        }

        // choose the candidate position bounded by the most other candidates
        int count = targetPosFound;
        double bestY = 0;
        double bestBelow = height;
        double bestAbove = height;
        for (int i = 0; i < candidates.length; i++) {
            LabelCandidate candidate = candidates[i];
            candidateLoop:
            while (candidate != null) {
                double y2 = candidates[i].getPosition();
                int countNew = 0;
                double below = height;
                double above = height;
                // Scores y2 by counting BOTTOM candidates at or past it and TOP candidates at or
                // before it, including y2's own candidate, and keeps the nearest distance on each
                // side. For example, TOP 40, TOP 70 and BOTTOM 150 give y2 = 70 a score of 3, with
                // above 0 and below 80.
                for (int j = 0; j < candidates.length; j++) {
                    candidate = candidates[j];
                    if (abort != 0)
                        continue candidateLoop;
                    if (candidate != null) {
                        if (candidates[j].getPosition() >= y2 && candidates[j].getType() == LabelCandidate.TYPE_BOTTOM) {
                            double yDist = (candidates[j].getPosition() - y2);
                            if (yDist < below) {
                                below = yDist;
                            }
                            countNew++;

                        }
                        if (candidates[j].getPosition() <= y2 && candidates[j].getType() == LabelCandidate.TYPE_TOP) {
                            double yDist = (y2 - candidates[j].getPosition());
                            if (yDist < above) {
                                above = yDist;
                            }
                            countNew++;
                        }
                    }
                    if (abort != 0)
                        break;
                }
                // The strict comparison keeps the earliest candidate on ties; in the example,
                // BOTTOM 150 also scores 3 but loses to 70.
                if (countNew > count) {
                    count = countNew;
                    bestY = y2;
                    bestAbove = above;
                    bestBelow = below;
                }
                break;
            }

            if (abort != 0)
                break;
        }

        // Half the group's bounding-box height is added to bestY to give the anchor's Y; the band
        // reaches bestAbove before that point and bestBelow after it.
        double centerY = bestY + nodeBoundingBox.getHeight() / 2;
        LabelBounds r = new LabelBounds(minX - (maxX - minX), centerY - bestAbove, (maxX - minX) * 3, bestAbove + bestBelow, new Location(anchor.getX(), centerY));

        // When ChainList.enabled is set, the incremented flag is published to PartialLayouter, so
        // later calls see a nonzero value.
        if (ChainList.enabled) {
            abort++;
            PartialLayouter.abortFlag = abort;
        }
        return r;
    }

    protected double leftAnchor(LayoutGraph layoutGraph, Node hub) {

        NodeLayout hubFeat = layoutGraph.getNodeLayout(hub);

        // The hub's width times scaleFactor, clamped between ZERO_BOUND and maxExtent.
        double max = Math.max(ZERO_BOUND, Math.min(maxExtent, hubFeat.getWidth() * scaleFactor + ZERO_BOUND));

        // Centers the scaled width on the hub: x 10, width 40 and maxExtent 20 give max 20 and a
        // left end of 10 + 0.5 * 20 = 20.
        double extend = hubFeat.getX() +
                0.5D * (hubFeat.getWidth() - max);


        return extend;
    }

    protected double rightAnchor(LayoutGraph layoutGraph, Node hub) {

        NodeLayout hubFeat = layoutGraph.getNodeLayout(hub);

        double max = Math.max(ZERO_BOUND, Math.min(maxExtent, hubFeat.getWidth() * scaleFactor + ZERO_BOUND));

        // Mirror of leftAnchor; with the same numbers the right end is 10 + 0.5 * 60 = 40.
        double extend = hubFeat.getX() +
                0.5D * (hubFeat.getWidth() + max);


        return extend;
    }


    /**
     * Rectangle holding a label band together with the point where the label is anchored.
     */
    public static class LabelBounds extends Rectangle2D2 {
        private Location anchor;

        public LabelBounds(double x, double y, double width, double height, Location anchor) {
            super(x, y, width, height);
            this.anchor = anchor;
        }

        public Location getAnchor() {
            return anchor;
        }

        public void setAnchor(Location anchor) {
            this.anchor = anchor;
        }

        /**
         * Computes the overlap with r through java.awt.geom; the result keeps this band's anchor,
         * not r's.
         */
        public LabelBounds intersect(Rectangle2D2 r) {
            Rectangle2D a1 = new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
            Rectangle2D a2 = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            a1 = a1.createIntersection(a2);
            return new LabelBounds(a1.getX(), a1.getY(), a1.getWidth(), a1.getHeight(), getAnchor());
        }


    }

    /**
     * A candidate label height produced by placeEdgeLabel. During scoring, type tells whether the
     * position limits the label on the lower-coordinate side (TOP) or the higher-coordinate side
     * (BOTTOM).
     */
    static class LabelCandidate {
        public static byte TYPE_TOP = 0;
        public static byte TYPE_BOTTOM = 1;
        public static byte TYPE_LEFT = 2;
        public static byte TYPE_RIGHT = 3;
        private byte type;
        private double position;


        LabelCandidate(double position, byte type) {
            this.type = type;
            this.position = position;
        }

        public byte getType() {
            return type;
        }

        public void setType(byte type) {
            this.type = type;
        }

        public double getPosition() {
            return position;
        }

        public void setPosition(double position) {
            this.position = position;
        }
    }


}
