/*
 * The settings of a built model, plus static helpers that add an edge between graph nodes and turn
 * on a kind flag for it.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;

/**
 * A model built by a {@link ModelBuilder}.
 */
public class ModelData extends XbSettings {

	public ModelData(Graph graph, ModelBuilder builder) {
		super(graph, builder);
	}

	/**
	 * Adds an arc of the given kind between two nodes, or the kind to the arc already there.
	 */
	public static Edge addArc(GraphNode from, GraphNode to, int kind) {
		// The kind flag is only ever set to true here, never cleared, so linking the same pair
		// with two kinds leaves both flags on.
		Edge edge = from.addEdgeTo(to);
		edge.setFlag(kind, true);
		return edge;
	}

	/**
	 * Links two nodes with a dependency of the given kind (see {@link #addArc}).
	 */
	public static Edge link(GraphNode from, GraphNode to, int kind) {
		return addArc(from, to, kind);
	}
}
