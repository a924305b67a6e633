/*
 * Shared entry point that passes any graph to the standard ranking strategy's feedback arc finder
 * and returns the edges it picks to break the graph's cycles.
 */
package com.miretra.foundation.graph.tangle;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.layout.RankingStrategies;

/**
 * Finds the edges fed back in tangles: the edges to undo to untangle a graph.
 */
public class TangleEdgeFinder {

	private static final TangleEdgeFinder INSTANCE = new TangleEdgeFinder();

	public static TangleEdgeFinder getInstance() {
		return INSTANCE;
	}

	/**
	 * The edges fed back in the tangles of the graph: a set of edges whose removal leaves no
	 * tangle, chosen by the standard feedback arc finder.
	 */
	public Edge[] findEdges(CollabGraph graph) {
		// A new finder is built for every call, so the shared instance holds no state between
		// graphs.
		return RankingStrategies.standard().findFeedbackEdges(graph);
	}
}
