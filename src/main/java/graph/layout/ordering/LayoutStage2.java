/*
 * Declares the operations of a layout stage. applyLayout works on a whole chain group through the
 * item lookup, and applyEdge and revertEdge act as a pair on one edge of a label node next to a
 * neighbour node. Six further apply methods take the same group, lookup and dummy-node factory.
 */
package graph.layout.ordering;

import layout.sequence.LayoutGraph;
import y.graph.Edge;
import y.graph.Node;

/**
 * Interface for applying and reverting structures of chain groups and
 * label nodes.
 */
interface LayoutStage2 {

    void applyLayout(final LayoutGraph graph, final ChainGroup cgroup,
        final ItemLookup gl);

    /**
     * @see #revertEdge
     */
    void applyEdge(final LayoutGraph graph, final LabelNode label, final BendInfo labels,
        final DummyNodeFactory gf, final Node neighbor, final Edge edge);

    /**
     * @see #applyEdge
     */
    void revertEdge(final LayoutGraph graph, final LabelNode label, final BendInfo labels,
        final DummyNodeFactory gf, final Node neighbor, final Edge edge);

    /**
     * These six methods share one parameter list and differ only in name.
     */
    void applyNode(final LayoutGraph graph, final ChainGroup cgl,
        final ItemLookup gl, final DummyNodeFactory gf);

    void applyBend(final LayoutGraph graph, final ChainGroup cgl,
        final ItemLookup gl, final DummyNodeFactory gf);

    void applyLabel(final LayoutGraph graph, final ChainGroup cgl,
        final ItemLookup gl, final DummyNodeFactory gf);

    void applyPort(final LayoutGraph graph, final ChainGroup cgl,
        final ItemLookup gl, final DummyNodeFactory gf);

    void applyGroup(final LayoutGraph graph, final ChainGroup cgl,
        final ItemLookup gl, final DummyNodeFactory gf);

    void applySide(final LayoutGraph graph, final ChainGroup cgl,
        final ItemLookup gl, final DummyNodeFactory gf);
}
