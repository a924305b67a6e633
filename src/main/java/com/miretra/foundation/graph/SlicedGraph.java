/*
 * Copies a collaboration graph into a new graph, keeping the payloads, edge weights, types and
 * type masks, and stores the rollup builder it is given.
 */
package com.miretra.foundation.graph;

import com.miretra.foundation.dependency.RollupBuilder;

/**
 * A graph sliced from a view by a rollup builder.
 */
public class SlicedGraph extends Graph {

	private final RollupBuilder slicer;

	/** A copy of the rolled-up graph: the same payloads, edges with the same weights and types. */
	public SlicedGraph(RollupBuilder slicer, CollabGraph source) {
		this.slicer = slicer;
		for (NodeKey n : source.getNodes()) {
			addNode(n.data);
		}
		for (Edge e : source.getEdges()) {
			// Each edge's ends are reached by passing their payloads to addNode again.
			Edge copy = addNode(e.from.data).addEdgeTo(addNode(e.to.data));
			copy.setWeight(e.getWeight());
			copy.setType(e.getType());
			// The source mask is OR-ed into the new edge's mask, so bits are only ever added,
			// never cleared.
			copy.setTypeMask(copy.getTypeMask() | e.getTypeMask());
		}
	}

	/** The builder the graph was sliced with. */
	public RollupBuilder getSlicer() {
		return slicer;
	}
}
