/*
 * Reads node count, edge count and summed edge weight from a wrapped graph; every getter returns 0
 * when that graph is null.
 */
package com.miretra.foundation.graph.analysis;

import com.miretra.foundation.graph.CollabGraph;

/**
 * Size statistics of a graph: nodes, edges and summed weight.
 */
public class GraphStatistics {

	private final CollabGraph graph;

	public GraphStatistics(CollabGraph graph) {
		this.graph = graph;
	}

	/** The number of nodes; 0 for no graph. */
	public int getSize() {
		return graph == null ? 0 : graph.getNodeCount();
	}

	/** The summed weight of the edges; 0 for no graph. */
	public int getTotal() {
		return graph == null ? 0 : graph.getTotalWeight();
	}

	public int getEdgeCount() {
		return graph == null ? 0 : graph.getEdgeCount();
	}
}
