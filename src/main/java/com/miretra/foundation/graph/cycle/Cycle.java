/*
 * Holds one cycle's edges in path order as a private copy, and reports their count, each edge in
 * turn and their summed weight.
 */
package com.miretra.foundation.graph.cycle;

import com.miretra.foundation.graph.Edge;

import java.util.ArrayList;
import java.util.List;

/**
 * An elementary cycle of a graph: its edges in path order, the target of each the source of the next.
 */
public class Cycle {

	private final List<Edge> edges;

	public Cycle(List<Edge> edges) {
		// Copied, so later changes to the caller's list do not alter the cycle.
		this.edges = new ArrayList<Edge>(edges);
	}

	public int getEdgeCount() {
		return edges.size();
	}

	public Edge getEdge(int i) {
		return edges.get(i);
	}

	/** The sum of the weights of the edges of the cycle. */
	public int getWeight() {
		// Plain sum: edge weights 2, 3 and 1 give 6.
		int weight = 0;
		for (Edge e : edges) {
			weight += e.getWeight();
		}
		return weight;
	}

	@Override
	public String toString() {
		return edges.toString();
	}
}
