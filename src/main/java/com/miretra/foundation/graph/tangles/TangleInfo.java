/*
 * Runs TangleFinder once when built, keeps its read-only list of tangles, and derives the counts
 * and tanglicity from it. Tangles are strongly connected components, so they are disjoint, and the
 * tangled node count can never exceed the graph's node count.
 */
package com.miretra.foundation.graph.tangles;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.analysis.TangleFinder;

import java.util.Collections;
import java.util.List;

/**
 * Tangle statistics of a graph: its tangles (largest first), how many nodes they hold, and the
 * tanglicity, the share of the graph's nodes that lie in a tangle.
 */
public class TangleInfo {

	private final CollabGraph graph;
	private final List<List<NodeKey>> tangles;

	public TangleInfo(CollabGraph graph) {
		this.graph = graph;
		this.tangles = new TangleFinder(graph).getTangles();
	}

	public CollabGraph getGraph() {
		return graph;
	}

	public int getTangleCount() {
		return tangles.size();
	}

	public List<NodeKey> getTangle(int i) {
		return tangles.get(i);
	}

	/** The largest tangle; empty when there is none. */
	public List<NodeKey> getBiggestTangle() {
		// Index 0 is the largest because TangleFinder sorts by falling size.
		return tangles.isEmpty() ? Collections.<NodeKey>emptyList() : tangles.get(0);
	}

	public int getTangledNodeCount() {
		int count = 0;
		for (List<NodeKey> t : tangles) {
			count += t.size();
		}
		return count;
	}

	/** Tangled nodes over all nodes, from 0 (no tangle) to 1; 0 for an empty graph. */
	public double getTanglicity() {
		int nodes = graph.getNodeCount();
		// Ten nodes with tangles of 4 and 2 give 6 / 10 = 0.6; an empty graph gives 0 instead of
		// dividing by zero.
		return nodes == 0 ? 0.0 : (double) getTangledNodeCount() / nodes;
	}
}
