/*
 * Keeps twelve slots, three for each of four directions in node, port and label order, and maps
 * any int direction onto them with (direction + 4) & 3. Per-direction queries combine the three
 * slots by sum or maximum, and spacing comes from the NodeLayout. Routes collect in an edge list
 * that the first addRoute creates.
 */
package graph.layout.ordering;

import layout.sequence.NodeLayout;
import y.graph.Edge;
import y.graph.EdgeList;
import y.graph.Handle;

/**
 * Facade containing PortSlots for all edge directions.
 * Each direction owns three consecutive slots: node, port and label slot.
 * 
 * @see PortSlot
 */
class PortSlots implements SlotAccess {

    private PortSlot[] slots;
    private EdgeList routes;
    private NodeLayout graph;

    public PortSlots(final NodeLayout graph) {
        this.graph = graph;
        // Slot index is 3 * direction + k, with k 0 for node, 1 for port and 2 for label; only the
        // label slots get true as their third argument.
        slots = new PortSlot[12];

        slots[0] = new SlotEntry(graph, 0, false);
        slots[1] = new SlotEntry(graph, 0, false);
        slots[2] = new SlotEntry(graph, 0, true);

        slots[3] = new SlotEntry(graph, 1, false);
        slots[4] = new SlotEntry(graph, 1, false);
        slots[5] = new SlotEntry(graph, 1, true);

        slots[6] = new SlotEntry(graph, 2, false);
        slots[7] = new SlotEntry(graph, 2, false);
        slots[8] = new SlotEntry(graph, 2, true);

        slots[9] = new SlotEntry(graph, 3, false);
        slots[10] = new SlotEntry(graph, 3, false);
        slots[11] = new SlotEntry(graph, 3, true);
    }

    public PortSlot getNodeSlot(final int direction) {
        // + binds tighter than &, so direction -1 maps to 3 and slot 9, and direction 5 maps to 1
        // and slot 3.
        return slots[3 * (direction + 4 & 3)];
    }

    public PortSlot getLabelSlot(final int direction) {
        return slots[3 * (direction + 4 & 3) + 2];
    }

    public PortSlot getPortSlot(final int direction) {
        return slots[3 * (direction + 4 & 3) + 1];
    }

    public double getSpacing(final int direction) {
        // Odd directions use horizontal spacing and even ones vertical: direction 1 gives 5 & 3 =
        // 1, which is odd, so horizontal.
        return (direction + 4 & 3 & 1) == 1 ? graph.getHorizontalSpacing() : graph.getVerticalSpacing();
    }

    public int sumWidths(final int direction) {
        int start = 3 * (direction + 4 & 3);
        return slots[start++].getWidth()
                + slots[start++].getWidth()
                + slots[start++].getWidth();
    }

    public double maxExtent(final int direction) {
        final int start = 3 * (direction + 4 & 3);
        return Math.max(slots[start].getExtent(),
                Math.max(slots[start + 1].getExtent(),
                        slots[start + 2].getExtent()));
    }

    /**
     * Null until addRoute is first called.
     */
    public EdgeList getRouteList() {
        return routes;
    }

    public Handle getFirstRoute() {
        return routes == null ? null : routes.firstHandle();
    }

    public void addRoute(final Edge edge) {
        if (routes == null) {
            routes = new EdgeList();
        }
        routes.add(edge);
    }

    public double getUnsupported(final int direction) {
        throw new UnsupportedOperationException();
    }
}
