/*
 * Gives a node its own collaboration graph, which NodeKey prefers over the model's graph.
 */
package com.miretra.foundation.graph;

/**
 * A node that carries a graph of its own.
 */
public interface SubgraphHolder {

	CollabGraph getSubgraph();
}
