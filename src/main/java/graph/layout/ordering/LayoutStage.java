package graph.layout.ordering;

import layout.sequence.LayoutGraph;

/**
 * One step of the layout, run on the graph, its chains and the node data.
 */
public interface LayoutStage {
/**
 * Each stage receives the same graph, chain group, node data and dummy factory.
 */
void layout(LayoutGraph lg, ChainGroup chainGroup, EdgeInfoMap edgeI, DummyNodeFactory dummyFactory);
}
