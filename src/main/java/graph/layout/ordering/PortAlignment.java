package graph.layout.ordering;

import layout.sequence.LayoutGraph;
import y.graph.ChainList;
import y.graph.Handle;
import y.graph.Node;

/**
 * Partitioner that merges the layers of a newly sequenced group into the
 * layers of an existing group. Depending on the mode, the new layers are
 * added before or after the existing layers, or they are aligned at the top,
 * the bottom or the center, with their nodes put behind or in front of the
 * nodes of the existing layers.
 */
public class PortAlignment implements Partitioner {

    /** Policy bits for adding the new layers after the existing ones. */
    private static final byte LAYERS_AFTER = 0;

    /** Policy bits for adding the new layers before the existing ones. */
    private static final byte LAYERS_BEFORE = 1;

    /** Policy bits for putting the nodes in front of the existing nodes. */
    private static final byte NODES_BEFORE = 3;

    /** Policy bits for putting the nodes behind the existing nodes. */
    private static final byte NODES_AFTER = 2;

    private static final byte RESERVED_FLAG = (byte) (1 << 3);

    /** Alignment at the first layer. */
    private static final byte TOP_FLAG = (byte) (1 << 4);

    /** Alignment at the last layer. */
    private static final byte BOTTOM_FLAG = (byte) (1 << 5);

    /** Alignment at the center. */
    private static final byte CENTER_FLAG = (byte) (1 << 6);

    /**
     * Low two bits select the policy. Value 3 means nodes in front, so ALIGN_TOP is 18 and
     * ALIGN_TOP_BEFORE is 19.
     */
    private static final byte POLICY_MASK = NODES_AFTER | LAYERS_BEFORE;

    private static final byte ALIGNMENT_MASK = RESERVED_FLAG | TOP_FLAG | BOTTOM_FLAG | CENTER_FLAG;

    /**
     * Adds the new layers after the existing layers.
     */
    public static final byte ADD_AFTER = LAYERS_AFTER;

    /**
     * Adds the new layers before the existing layers.
     */
    public static final byte ADD_BEFORE = LAYERS_BEFORE;

    /**
     * Aligns the new layers at the top, nodes go behind the existing nodes.
     */
    public static final byte ALIGN_TOP = TOP_FLAG | NODES_AFTER;

    /**
     * Aligns the new layers at the bottom, nodes go behind the existing nodes.
     */
    public static final byte ALIGN_BOTTOM = BOTTOM_FLAG | NODES_AFTER;

    /**
     * Aligns the new layers at the center, nodes go behind the existing nodes.
     */
    public static final byte ALIGN_CENTER = CENTER_FLAG | NODES_AFTER;

    /**
     * Aligns the new layers at the top, nodes go in front of the existing nodes.
     */
    public static final byte ALIGN_TOP_BEFORE = TOP_FLAG | NODES_BEFORE;

    /**
     * Aligns the new layers at the bottom, nodes go in front of the existing
     * nodes.
     */
    public static final byte ALIGN_BOTTOM_BEFORE = BOTTOM_FLAG | NODES_BEFORE;

    /**
     * Aligns the new layers at the center, nodes go in front of the existing
     * nodes.
     */
    public static final byte ALIGN_CENTER_BEFORE = CENTER_FLAG | NODES_BEFORE;

    private byte mode;

    public PortAlignment() {
        this(ALIGN_TOP);
    }

    public PortAlignment(final byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(final byte mode) {
        this.mode = mode;
    }

    public void assignPlacement(final LayoutGraph graph, final ItemLookup items,
            final ChainGroup from, final ChainGroup to) {
        boolean c = DebugFlags.enabled;
        boolean i = true;
        // Only modes whose low two bits are 3 put the nodes in front. All others append them
        // behind.
        if ((getMode() & POLICY_MASK) == NODES_BEFORE) {
            i = false;
        }

        // the cases fall through only if the debug flag is set
        switch (getMode()) {
            case ALIGN_CENTER:
            case ALIGN_CENTER_BEFORE:
                // Integer division truncates: with 5 target layers and 2 new ones the offset is 1,
                // and with 2 target and 5 new it is -1.
                placeNodes(from, to, (to.size() - from.size()) / 2, i);
                return;

            default:
                // ADD_AFTER and unknown modes append the new layers after the last existing layer,
                // and nodes always go behind.
                placeNodes(from, to, to.size(), true);
                if (!c) {
                    return;
                }

            case ADD_BEFORE:
                // Offset -from.size() inserts one layer per new layer at the front, so new layer a
                // then lands in target layer a.
                placeNodes(from, to, -from.size(), true);
                if (!c) {
                    return;
                }

            case ALIGN_TOP:
            case ALIGN_TOP_BEFORE:
                placeNodes(from, to, 0, i);
                if (!c) {
                    return;
                }

            case ALIGN_BOTTOM:
            case ALIGN_BOTTOM_BEFORE:
                // Aligns the last new layer with the last target layer, e.g. 5 target and 2 new
                // give an offset of 3.
                placeNodes(from, to, to.size() - from.size(), i);
                if (!c) {
                    return;
                }
                placeNodes(from, to, (to.size() - from.size()) / 2, i);
        }
    }

    private void placeNodes(final ChainGroup from, final ChainGroup to,
            int offset, boolean i) {
        boolean c = DebugFlags.enabled;
        // insert layers at the front for a negative offset
        for (int a = 0; offset < 0; a++, offset++) {
            to.insert(from.get(a).getType(), a);

            if (c) {
                break;
            }
        }

        for (int a = 0, b; a < from.size(); a++) {
            final LabelNode ln = from.get(a);

            // append layers until the target layer exists
            for (b = a + offset; to.size() <= b;) {
                to.insert(ln.getType(), to.size());
                if (c) {
                    return;
                }
            }

            final LabelNode mn = to.get(b);
            Handle hn;
            // append the nodes behind the existing ones
            if (i) {
                // Keeps the source order after the existing nodes, e.g. [x] plus [a,b] gives
                // [x,a,b].
                hn = ln.getList().firstHandle();

                while (hn != null) {
                    mn.add((Node) hn.getValue());
                    hn = hn.next();

                    if (c) {
                        break;
                    }
                }

            } else {
                final ChainList mergeList = mn.getList();
                // Walks the source backwards and moves each node to the head. With [x] plus [a,b],
                // b gives [b,x], then a gives [a,b,x].
                hn = ln.getList().lastHandle();

                // put the nodes in front of the existing ones, keeping their order
                while (hn != null) {
                    mn.add((Node) hn.getValue());

                    // move the node just added to the front
                    final Handle head = mergeList.lastHandle();
                    mergeList.removeHandle(head);
                    mergeList.addFirstHandle(head);

                    hn = hn.previous();

                    if (c) {
                        break;
                    }
                }
            }
            if (c) {
                return;
            }
        }
    }
}
