/*
 * Places the children of each tree node around it and shapes the edge routes to them, on top of
 * the NodeAligner base. layoutNode stores an encoded side code for every child of a node through a
 * DataAcceptor, splitting the children into two halves by their order in the out-edge list.
 * createNode builds a node's shape: it splits the out-edges into four groups, places each child
 * against reference points taken from the parent's bounds, merges the child shapes into the
 * parent, and then calls applySideConstraints. applySideConstraints adjusts the route to the
 * node's parent using a side byte and the node's port side.
 */
package layout.tree;

import java.util.Comparator;

import y.geom.Location;
import y.geom.Point2;
import y.graph.DataAcceptor;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.Node;
import layout.sequence.LayoutGraph;
import layout.sequence.PortConstraints;

public class OrthogonalRouter extends NodeAligner {

    public OrthogonalRouter() {
        super(Orientation.IDENTITY);
    }

    public OrthogonalRouter(Orientation o) {
        super(o);
    }

    /**
     * Always throws, so any call that reaches this override fails with IllegalStateException.
     */
    protected byte sideOf(Node v) {
        throw new IllegalStateException("Should not reach");
    }

    /**
     * Uses the same split point as createNode: with 5 children m is 2, so children 0 and 1 get
     * side 2 and children 2 to 4 get side 0.
     */
    public void layoutNode(Node n, DataAcceptor da) {
        int m = (n.outDegree() / 2);
        // The inherited graph field is filled only for the span of this call.
        graph = (LayoutGraph) n.getGraph();
        try {
            int k = 0;
            for (Edge edge = n.firstOutEdge(); edge != null; k++, edge = edge.nextOutEdge()) {
                Node v = edge.target();
                int side;
                // the first half of the children gets side 2, the rest side 0
                if (k < m) {
                    side = 2;
                } else {
                    side = 0;
                }
                // The side is stored in the encoded form produced by encodeSide, not as the raw
                // number.
                da.set(v, encodeSide((byte) side));
            }
        } finally {
            // Clearing the field in finally means it is reset even when a set call throws.
            graph = null;
        }
    }

    /**
     * A leaf only gets its route to the parent adjusted and returns its own shape. Any other node
     * also has each child placed, routed and merged into the returned shape, in the group order
     * below.
     */
    protected ShapeTransformer createNode(Node n, byte side) {
        ShapeTransformer parent = nodeFor(n);
        if (n.outDegree() == 0) {
            applySideConstraints(n, side, parent);
            return parent;
        }

        // Reference points are derived from the parent's current bounds and the inherited
        // distance, before any child is merged into the parent.
        Point2 north = new Point2(parent.getMinY());
        Point2 south = new Point2(parent.getMinY() + distance + distance);
        Point2 east = new Point2(parent.getMaxX());
        Point2 south2 = new Point2(parent.getMaxY());
        Point2 west = new Point2(parent.getMinX() - distance / 2.0);
        Point2 east2 = new Point2(parent.getMinX() + distance / 2.0);
        PortConstraints pc = resolvePlacement(n);
        // Port constraints on the east or west side shift one reference point by a further
        // distance.
        if (pc.atEast() || pc.atWest()) {
            east.translate(distance);
        }
        if (pc.atSouth()) {
            south2.translate(-distance);
        }

        // The same routing bound, anchored one distance below the parent's top-left corner, is
        // added to every child edge's path bounds.
        PathBounds.RoutingBound routingBound =
                new PathBounds.RoutingBound(new Location(parent.getMinX(), parent.getMinY() + distance));

        // The children are split into four groups: two parts of the first half and two of the second half.
        int m = (n.outDegree() / 2);
        // With 7 children, m is 3 and rest is 4, so firstQuarterSize is 1 and thirdQuarterSize is
        // 2. Edge 0 goes to the first group, edges 1 and 2 to the second, 3 and 4 to the third,
        // and 5 and 6 to the last. With a single child, m is 0, so that child lands in the last
        // group.
        int rest = (n.outDegree() - m);
        int firstQuarterSize = m / 2;
        int thirdQuarterSize = rest / 2;
        EdgeList firstQuarter = new EdgeList();
        EdgeList secondQuarter = new EdgeList();
        EdgeList thirdQuarter = new EdgeList();
        EdgeList lastQuarter = new EdgeList();
        int k = 0;
        for (EdgeCursor it = n.outEdges(); it.ok(); k++, it.next()) {
            Edge e = it.edge();
            if (k < m) {
                if (k < firstQuarterSize) {
                    firstQuarter.add(e);
                } else {
                    secondQuarter.add(e);
                }
            } else if (k < m + thirdQuarterSize) {
                thirdQuarter.add(e);
            } else {
                lastQuarter.add(e);
            }
        }

        // Hold the last child placed from each group of a half. They are compared after the half
        // is done.
        ShapeTransformer lastChild1 = null,
                lastChild2 = null;

        // The second group of the first half is placed before the first group. Each child is
        // flushed before parent.combine, so the parent takes in the child's final shape.
        for (EdgeCursor it = secondQuarter.edges(); it.ok(); it.next()) {
            Edge e = it.edge();
            ShapeTransformer child = addNode(e.target());
            PathBounds.TargetPathBounds pb = newEdgeLayout(e, child);
            pb.addBound(routingBound);
            child.pointAtStart(north);
            child.alignToBothEnds(pb.targetPointAt(1));
            child.pointNearCenter(east, distance);
            child.moveToStart(east);
            pb.moveTarget(1);
            pb.shrinkTarget(0);
            pb.appendTargetPoint();
            lastChild1 = child;
            child.flush();
            parent.combine(child);
        }

        for (EdgeCursor it = firstQuarter.edges(); it.ok(); it.next()) {
            Edge e = it.edge();
            ShapeTransformer child = addNode(e.target());
            PathBounds.TargetPathBounds pb = newEdgeLayout(e, child);
            pb.addBound(routingBound);
            child.pointAtStart(north);
            child.alignToBothEnds(pb.targetPointAt(1));
            child.pointNearEnd(south2, distance);
            child.moveToCenter(south2);
            pb.moveTarget(1);
            pb.shrinkTarget(0);
            pb.appendTargetPoint();
            lastChild2 = child;
            child.flush();
            parent.combine(child);
        }

        // This runs only when both groups of the first half placed a child. The parent is aligned
        // only if the last first-group child's max X is below the last second-group child's max Y.
        if ((lastChild1 != null) && (lastChild2 != null) && (lastChild2 != lastChild1)) {
            double start = lastChild2.getMaxX();
            double end = lastChild1.getMaxY();
            if (start < end) {
                parent.alignToEnd(new Point2(start, end, north.coordinate() + distance));
            }
        }

        // Reset so the check after the second half sees only children from that half.
        lastChild1 = null;
        lastChild2 = null;

        // Second-half children start from the south point and adjust their path at its source end
        // (sourcePointAt, moveSource). First-half children use the target end.
        for (EdgeCursor it = lastQuarter.edges(); it.ok(); it.next()) {
            Edge e = it.edge();
            ShapeTransformer child = addNode(e.target());
            PathBounds.TargetPathBounds pb = newEdgeLayout(e, child);
            pb.addBound(routingBound);
            child.pointAtCenterClipped(south);
            child.alignToBothEnds(pb.sourcePointAt(1));
            child.pointNearCenter(west, distance);
            child.moveToStart(west);
            pb.moveSource(1);
            pb.shrinkTarget(0);
            pb.appendTargetPoint();
            lastChild1 = child;
            child.flush();
            parent.combine(child);
        }

        // The third group is placed after the last group, in the same order as the first half.
        for (EdgeCursor it = thirdQuarter.edges(); it.ok(); it.next(), k--) {
            Edge e = it.edge();
            ShapeTransformer child = addNode(e.target());
            PathBounds.TargetPathBounds pb = newEdgeLayout(e, child);
            pb.addBound(routingBound);
            child.pointAtCenterClipped(south);
            child.alignToBothEnds(pb.sourcePointAt(1));
            child.pointNearEnd(east2, distance);
            child.moveToCenter(east2);
            pb.moveSource(1);
            pb.shrinkTarget(0);
            pb.appendTargetPoint();
            lastChild2 = child;
            child.flush();
            parent.combine(child);
        }
        // Same check as for the first half, using the last and third groups.
        if ((lastChild1 != null) && (lastChild2 != null) && (lastChild2 != lastChild1)) {
            double start = lastChild2.getMaxX();
            double end = lastChild1.getMaxY();
            if (start < end) {
                parent.alignToEnd(new Point2(start, end, north.coordinate() + distance));
            }
        }
        // Adjusts the route from this node to its parent once every child has been merged in.
        applySideConstraints(n, side, parent);
        return parent;
    }

    // Adjusts the route to the parent depending on the assigned side and the node's port side.
    private void applySideConstraints(Node n, byte side, ShapeTransformer st) {
        // Builds and flushes the node's route first. A node with no incoming edge stops here, with
        // no side adjustments.
        PathBounds.PairedPathBounds pb = newNodeRoute(n, st);
        st.flush();
        if (n.firstInEdge() == null) return;
        PortConstraints ec = resolvePlacement(n);
        // Side bytes 0 to 3 each have a rule set. Any other value only flushes. Within each, port
        // sides 2, 4 and 8 add their own steps before the side's common step.
        switch (side) {
            // For side 0, a port side other than 2, 4 or 8 gets only the final moveSource(1).
            case 0: {
                switch (ec.getSide()) {
                    case 2: {
                        pb.moveTargetBy(0, true);
                        pb.shrinkSourceBy(0, true);
                        break;
                    }
                    case 4: {
                        pb.shrinkSourceBy(0, true);
                        break;
                    }
                    case 8: {
                        pb.shrinkTargetBy(0, true);
                        break;
                    }
                }
                pb.moveSource(1);
                st.flush();
                return;
            }
            // Sides 1 and 3 make the same per-port adjustments. They differ only in the last step,
            // shrinkSource(1) here and shrinkTarget(1) for side 3.
            case 1: {
                switch (ec.getSide()) {
                    case 2: {
                        pb.moveTargetBy(0, true);
                        pb.shrinkSourceBy(0, true);
                        pb.moveSourceBy(1, true);
                        break;
                    }
                    case 4: {
                        pb.shrinkSourceBy(0, true);
                        pb.moveSourceBy(1, true);
                        break;
                    }
                    case 8: {
                        pb.shrinkTargetBy(0, true);
                        pb.moveSourceBy(1, true);
                        break;
                    }
                    default: {
                        pb.moveSourceBy(1, true);
                    }
                }
                pb.shrinkSource(1);
                st.flush();
                return;
            }
            // For side 2, port sides 8 and the default shrink the target end at index 1, while
            // sides 2 and 4 shrink the source end. All of them finish with moveTarget(1).
            case 2: {
                switch (ec.getSide()) {
                    case 2: {
                        pb.moveTargetBy(0, true);
                        pb.shrinkSourceBy(0, true);
                        pb.moveSourceBy(1, true);
                        pb.shrinkSourceBy(1, true);
                        break;
                    }
                    case 4: {
                        pb.shrinkSourceBy(0, true);
                        pb.moveSourceBy(1, true);
                        pb.shrinkSourceBy(1, true);
                        break;
                    }
                    case 8: {
                        pb.shrinkTargetBy(0, true);
                        pb.moveSourceBy(1, true);
                        pb.shrinkTargetBy(1, true);
                        break;
                    }
                    default: {
                        pb.moveSourceBy(1, true);
                        pb.shrinkTargetBy(1, true);
                    }
                }
                pb.moveTarget(1);
                st.flush();
                return;
            }
            case 3: {
                switch (ec.getSide()) {
                    case 2: {
                        pb.moveTargetBy(0, true);
                        pb.shrinkSourceBy(0, true);
                        pb.moveSourceBy(1, true);
                        break;
                    }
                    case 4: {
                        pb.shrinkSourceBy(0, true);
                        pb.moveSourceBy(1, true);
                        break;
                    }
                    case 8: {
                        pb.shrinkTargetBy(0, true);
                        pb.moveSourceBy(1, true);
                        break;
                    }
                    default: {
                        pb.moveSourceBy(1, true);
                    }
                }
                pb.shrinkTarget(1);
                st.flush();
                return;
            }
            default: {
                st.flush();
                return;
            }
        }
    }

    /**
     * Returns null for every call.
     */
    public Comparator createComparator() {
        return null;
    }

}
