/*
 * Holds one table row: a model edge plus its source and target view nodes, kept in a two-slot
 * array indexed by side.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;

/**
 * A row of a dependency table: a model edge and the view nodes at its ends.
 */
public class TreeModel {

	private final Edge edge;
	private final ViewNode[] ends;

	public TreeModel(Edge edge, ViewNode from, ViewNode to) {
		this.edge = edge;
		this.ends = new ViewNode[] { from, to };
	}

	public Edge getEdge() {
		return edge;
	}

	/** The view node at the end: 0 the source side, 1 the target side. */
	public ViewNode nodeAt(byte end) {
		// Any end other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return ends[end];
	}
}
