package graph.layout.ordering;

import layout.sequence.LayoutGraph;
import y.graph.Node;

/**
 * A cost metric for labels that combines several partial cost metrics.
 * The {@link #setDirected(boolean) directed mode} makes a pair of nodes
 * free of cost if their sort keys carry different indices.
 */
public class LabelCostModel implements Sorter {

    /**
     * Sizes are divided by this in bendPenalty, e.g. a size of 10 yields about 7.07.
     */
    private static final double SQRT_2 = Math.sqrt(2d);

    /**
     * Defaults are spacing 30, margin 15 and threshold 20.
     */
    private double spacing = 30d;
    private double margin = 15d;
    private double threshold = 20d;
    private boolean enabled = true;

    private MainCost mainCost = new MainCost();
    private TickCost tickCost = new TickCost();
    private SideCost sideCost = new SideCost();
    private LineCost lineCost = new LineCost();
    private boolean directed;

    //// SORTER
    /**
     * Initializes the cost metrics to consider the specified labeling state.
     * 
     * @param graph
     *          the layouted graph.
     * @param cgroup
     *          the labels to consider.
     * @param gl
     *          the mapping from label identifiers to corresponding auxiliary
     *          structures.
     */
    public void applyLayout(LayoutGraph graph,
            ChainGroup cgroup, ItemLookup gl) {
        // These settings are copied into the main cost only here, so later setter calls take
        // effect at the next applyLayout.
        mainCost.setThreshold(getThreshold());
        mainCost.setSpacing(getSpacing());
        mainCost.setMargin(getMargin());

        mainCost.applyLayout(graph, cgroup, gl);
        // Tick cost limit is the larger of threshold and margin, which is 20 with the defaults.
        tickCost.setLimit(Math.max(getThreshold(), getMargin()));
        tickCost.applyLayout(graph, cgroup, gl);
        sideCost.applyLayout(graph, cgroup, gl);
        lineCost.applyLayout(graph, cgroup, gl);
    }

    /**
     * Resets the cost metrics.
     * This removes the state that was installed by
     * {@link #applyLayout(LayoutGraph,ChainGroup,ItemLookup)}.
     */
    public void revertLayout(LayoutGraph graph,
            ChainGroup cgroup, ItemLookup gl) {
        mainCost.revertLayout(graph, cgroup, gl);
        tickCost.revertLayout(graph, cgroup, gl);
        sideCost.revertLayout(graph, cgroup, gl);
        lineCost.revertLayout(graph, cgroup, gl);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Computes a penalty for labels of separated edges with inner bend
     * members.
     */
    private double bendPenalty(final LayoutGraph graph, final LabelNode li,
            final ItemLookup gl, final Node left, final Node right) {
        double penalty = 0d;

        // A left neighbour counts only if it lies before its start node, and a right neighbour
        // only if it lies after it.
        if (left != null) {
            final GraphAccessor sc = gl.lookup(left);
            final byte type = sc.getKind();

            // node kinds 8 and 9 count twice, kinds 2 and 3 once
            final boolean isVert = (type == 8)
                    || (type == 9);
            final boolean examine = isVert || (type == 3)
                    || (type == 2);

            if (examine) {
                final Node cn = sc.getStartNode();
                final EdgeSize be = gl.lookup(
                        sc.getBounds()).getEdgeSize();

                // relevant edge separation?
                if (be != null && (graph.getPosition(left) < graph.getPosition(cn))) {
                    // relevant separation occurred?
                    final SizeInfo i = be.getSizeInfo();
                    final boolean separated = (isVert && i.getSideBendState() == 1) ||
                            (type == 3 && i.getBendState() == 1) ||
                            (type == 2 && i.getGroupBendState() == 1);

                    if (separated) {
                        // add the size scaled by 1/sqrt(2), doubled for kinds 8 and 9
                        final double p = be.getSize() / SQRT_2;
                        // With size 10, kind 3 adds about 7.07 and kind 8 adds about 14.14. Both
                        // sides can add to the same penalty.
                        penalty += isVert ? 2 * p : p;
                    }
                }
            }
        }

        if (right != null) {
            final GraphAccessor sc = gl.lookup(right);
            final byte type = sc.getKind();

            // node kinds 8 and 9 count twice, kinds 2 and 3 once
            final boolean isVert = (type == 8)
                    || (type == 9);
            final boolean examine = isVert || (type == 3)
                    || (type == 2);

            if (examine) {
                final Node cn = sc.getStartNode();
                final EdgeSize be = gl.lookup(
                        sc.getBounds()).getEdgeSize();

                // relevant edge separation?
                if (be != null && (graph.getPosition(right) > graph.getPosition(cn))) {
                    // relevant separation occurred?
                    final SizeInfo i = be.getSizeInfo();
                    final boolean separated = (isVert && i.getSideBendState() == 1) ||
                            (type == 3 && i.getBendState() == 1) ||
                            (type == 2 && i.getGroupBendState() == 1);

                    if (separated) {
                        // add the size scaled by 1/sqrt(2), doubled for kinds 8 and 9
                        final double p = be.getSize() / SQRT_2;
                        penalty += isVert ? 2 * p : p;
                    }
                }
            }
        }

        return penalty;
    }

    public double calcCost(final LayoutGraph graph, final LabelNode li,
            final ItemLookup gl, final Node left, final Node right) {
        GraphAccessor sc = null, tc = null;
        if (left != null) {
            sc = gl.lookup(left);
        }
        if (right != null) {
            tc = gl.lookup(right);
        }

        // only one side present?
        if (left == null || right == null) {
            // nodes of kind 15 cost the threshold
            if (left != null && sc.getKind() == 15) {
                return getThreshold();
            }

            if (right != null && tc.getKind() == 15) {
                return getThreshold();
            }
        }

        // Indices that were never set are both -1, so such keys do not make the pair free.
        if (directed && (left != null && right != null)) {
            final SortKey a = sc.getSortKey();
            final SortKey b = tc.getSortKey();
            // check edge indices for equality if present
            if (a != null && b != null && a.getIndex() != b.getIndex()) {
                return 0;
            }
        }

        // check ticks first
        double r = enabled ? tickCost.calcCost(graph, li, gl, left, right) : 0;
        if (r > getThreshold()) {
            r = 0;
        }

        // check others now...
        if (r == Double.MAX_VALUE || r <= 0) {
            r = mainCost.calcCost(graph, li, gl, left, right);
        }

        // calculate overall max.
        r = Math.max(Math.max(r, r
                + sideCost.calcCost(graph, li, gl, left, right)),
                lineCost.calcCost(graph, li, gl, left, right)
        );

        // consider the edge separation if a placer is registered
        final EdgeLabelPlacer placer = EdgeLabelPlacer.hasLabelMap(graph);
        if (placer != null) {
            // The edge separation of a registered placer is a further lower bound on the cost.
            r = Math.max(r, placer.getEdgeSeparation(graph, gl, left, right));
        }

        // penalty for labels of separated edges with inner bend members
        return Math.max(r, r + bendPenalty(graph, li, gl, left, right));
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(final double spacing) {
        this.spacing = spacing;
    }

    public double getMargin() {
        return margin;
    }

    public void setMargin(final double margin) {
        this.margin = margin;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(final double threshold) {
        this.threshold = threshold;
    }

    /**
     * Enables or disables the directed mode.
     * In directed mode, two nodes whose sort keys carry different indices
     * cost nothing.
     */
    public void setDirected(boolean directed) {
        this.directed = directed;
    }

    /**
     * Indicates whether directed mode is enabled. See {@link #setDirected(boolean)}
     * for details about this mode.
     *
     * @return <code>true</code> if the directed mode is enabled.
     */
    public boolean isDirected() {
        return directed;
    }
}
