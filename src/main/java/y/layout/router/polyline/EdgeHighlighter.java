/*
 * Marks port locations that fall outside the node they belong to. initialize walks every edge of
 * the layout graph and gathers source and target PortLocation values from one of three places. It
 * turns each valid port into an absolute point, and for each point outside its node's bounds it
 * adds a 1x1 rectangle tagged with a Highlight to the graph controller. Nothing is added when none
 * of the five data providers checked up front is registered.
 */
package y.layout.router.polyline;

import java.util.Iterator;
import java.util.List;

import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.Location;
import y.geom.Rectangle2D2;
import y.layout.DefaultKeys;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutKeys;
import layout.sequence.NodeLayout;
import layout.sequence.PortConstraints;
import y.layout.PortLocation;

class EdgeHighlighter extends AbstractPenaltyStage {
    private static final double UNIT = 1d;
    private static final double EPSILON = 1.0E-6d;

    public void initialize(RoutingContext2 context, EdgeRouterStage stage) {
        int flag = PenaltyCalculator.interruptFlag;
        super.initialize(context, stage);
        LayoutGraph edgeInfo = context.getEdgeInfo();
        DataProvider labelProvider = edgeInfo.getDataProvider(DefaultKeys.LABELS);
        DataProvider sourcePortProvider = edgeInfo.getDataProvider(PortLocation.SOURCE_PORTS);
        DataProvider targetPortProvider = edgeInfo.getDataProvider(PortLocation.TARGET_PORTS);
        // Skips the per-edge walk entirely when the graph carries neither label keys nor port
        // lists.
        if (edgeInfo.getDataProvider(LayoutKeys.LABEL_KEY) == null && edgeInfo.getDataProvider(LayoutKeys.LABEL_LAYOUT_KEY) == null && labelProvider == null && sourcePortProvider == null && targetPortProvider == null) {
            return;
        }
        EdgeCursor it = edgeInfo.getEdgeCursor();
        edges:
        while (it.valid()) {
            Edge current = it.current();
            Node source = current.getSource();
            Node target = current.getTarget();
            ChainList sourcePorts = new ChainList();
            ChainList targetPorts = new ChainList();
            // Sources are tried in order and the first that applies wins: port constraints when
            // needsPrimary holds, then the explicit source and target port lists, then the label
            // entries stored on the end nodes.
            collect:
            {
                if (needsPrimary(edgeInfo, current)) {
                    PortConstraints sourceConstraint = PortConstraints.getSourceConstraint(edgeInfo, current);
                    if (sourceConstraint != null) {
                        // A missing source constraint only leaves the source list empty; the
                        // target side is still checked.
                        sourcePorts.add(createPort(sourceConstraint, edgeInfo, current, true));
                    }
                    PortConstraints targetConstraint = PortConstraints.getTargetConstraint(edgeInfo, current);
                    if (targetConstraint == null) {
                        // Without a target constraint the primary branch still ends here, so the
                        // port lists and labels below are not consulted.
                        break collect;
                    }
                    targetPorts.add(createPort(targetConstraint, edgeInfo, current, false));
                    if (flag == 0) {
                        break collect;
                    }
                }
                if (hasArrowHead(edgeInfo, current)) {
                    if (sourcePortProvider != null && sourcePortProvider.get(current) != null) {
                        List<PortLocation> list = (List) sourcePortProvider.get(current);
                        // An empty source list is not added, but the target list is still tried.
                        if (!list.isEmpty()) {
                            sourcePorts.addAll(list);
                        }
                    }
                    if (targetPortProvider == null || targetPortProvider.get(current) == null) {
                        break collect;
                    }
                    List<PortLocation> targetList = (List) targetPortProvider.get(current);
                    if (targetList.isEmpty()) {
                        break collect;
                    }
                    targetPorts.addAll(targetList);
                    if (flag == 0) {
                        break collect;
                    }
                }
                if (isLabelled(edgeInfo, current)) {
                    if (labelProvider != null && labelProvider.get(source) != null) {
                        // Label entries are read from the edge's source and target nodes, not from
                        // the edge itself; each entry's value is treated as a PortLocation further
                        // down.
                        Iterator sourceEntries = ((DefaultKeys) labelProvider.get(source)).iterator();
                        while (sourceEntries.hasNext()) {
                            sourcePorts.add(((DefaultKeys.Entry) sourceEntries.next()).getValue());
                            if (flag != 0) {
                                break collect;
                            }
                        }
                    }
                    if (labelProvider != null && labelProvider.get(target) != null) {
                        Iterator targetEntries = ((DefaultKeys) labelProvider.get(target)).iterator();
                        while (targetEntries.hasNext()) {
                            targetPorts.add(((DefaultKeys.Entry) targetEntries.next()).getValue());
                            if (flag != 0) {
                                continue edges;
                            }
                        }
                    }
                }
            }
            Iterator sourceIt = sourcePorts.iterator();
            while (sourceIt.hasNext()) {
                PortLocation portLocation = (PortLocation) sourceIt.next();
                // Invalid ports are passed over rather than marked.
                if (!portLocation.isValid()) {
                    continue;
                }
                boolean outside = overlapsNode(edgeInfo, source, portLocation);
                if (flag != 0) {
                    break;
                }
                if (outside) {
                    Location point = offsetPoint(portLocation, source);
                    // The 1x1 marker is centred on the absolute port point; for example, a point
                    // (40, 12) gives a rectangle from (39.5, 11.5) to (40.5, 12.5).
                    Rectangle2D2 marker = new Rectangle2D2(point.getX() - 0.5d, point.getY() - 0.5d, 1d, 1d);
                    getGraphController().addItem(marker, new Highlight());
                    if (flag != 0) {
                        break;
                    }
                }
            }
            // Target ports are tested against the target node in the same way.
            Iterator targetIt = targetPorts.iterator();
            while (targetIt.hasNext()) {
                PortLocation targetLocation = (PortLocation) targetIt.next();
                if (!targetLocation.isValid()) {
                    continue;
                }
                boolean outside = overlapsNode(edgeInfo, target, targetLocation);
                if (flag != 0) {
                    break;
                }
                if (outside) {
                    Location point = offsetPoint(targetLocation, target);
                    Rectangle2D2 marker = new Rectangle2D2(point.getX() - 0.5d, point.getY() - 0.5d, 1d, 1d);
                    getGraphController().addItem(marker, new Highlight());
                    if (flag != 0) {
                        break;
                    }
                }
            }
            it.next();
            if (flag != 0) {
                return;
            }
        }
    }

    private boolean needsPrimary(LayoutGraph layoutGraph, Edge edge) {
        return PortConstraints.isPrimary(layoutGraph, edge);
    }

    /**
     * True when either port provider holds an entry for the edge, even if that entry is an empty
     * list.
     */
    private boolean hasArrowHead(LayoutGraph layoutGraph, Edge edge) {
        DataProvider sourcePortProvider = layoutGraph.getDataProvider(PortLocation.SOURCE_PORTS);
        DataProvider targetPortProvider = layoutGraph.getDataProvider(PortLocation.TARGET_PORTS);
        return (sourcePortProvider != null && sourcePortProvider.get(edge) != null) || (targetPortProvider != null && targetPortProvider.get(edge) != null);
    }

    /**
     * Looks the labels up by the edge's end nodes; a registered provider with no entry for either
     * node gives false.
     */
    private boolean isLabelled(LayoutGraph layoutGraph, Edge edge) {
        DataProvider dataProvider = layoutGraph.getDataProvider(DefaultKeys.LABELS);
        return dataProvider != null && (dataProvider.get(edge.getSource()) != null || dataProvider.get(edge.getTarget()) != null);
    }

    /**
     * Port coordinates are offsets from the node's location, so adding the two gives the absolute
     * point; for example, a node at (100, 50) with a port at (-10, 5) gives (90, 55).
     */
    static Location offsetPoint(PortLocation portLocation, Node node) {
        Location location = ((LayoutGraph) node.getGraph()).getLocation(node);
        return new Location(location.getX() + portLocation.getX(), location.getY() + portLocation.getY());
    }

    // true if the port lies outside the slightly enlarged bounds of the node
    private boolean overlapsNode(LayoutGraph layoutGraph, Node node, PortLocation portLocation) {
        NodeLayout nodeLayout = layoutGraph.getNodeLayout(node);
        // Growing the node box by 1.0E-6 on every side keeps ports that lie exactly on the border,
        // or just off it through rounding, from counting as outside.
        Rectangle2D2 bounds = new Rectangle2D2(nodeLayout.getX() - 1.0E-6d, nodeLayout.getY() - 1.0E-6d, nodeLayout.getWidth() + 2.0E-6d, nodeLayout.getHeight() + 2.0E-6d);
        Location location = layoutGraph.getLocation(node);
        Location portPoint = new Location(location.getX() + portLocation.getX(), location.getY() + portLocation.getY());
        return !Rectangle2D2.containsPoint(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), portPoint.getX(), portPoint.getY(), true);
    }

    private PortLocation createPort(PortConstraints portConstraints, LayoutGraph layoutGraph, Edge edge, boolean atSource) {
        // With a fixed side the port sits at the edge's current source or target point on that
        // side; otherwise it is built from the constraint alone.
        Location point = atSource ? layoutGraph.getSourcePoint(edge) : layoutGraph.getTargetPoint(edge);
        return portConstraints.isFixedSide() ? PortLocation.of(point.getX(), point.getY(), portConstraints.getSide()) : PortLocation.of(portConstraints);
    }

    /**
     * Carries no state; only its type sets the added rectangles apart.
     */
    private static class Highlight {
    }
}
