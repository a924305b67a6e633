/*
 * Wraps the root level of a nested decomposition. getGraph simply delegates to the root, so a null
 * root makes it throw.
 */
package com.miretra.foundation.structure;

import com.miretra.foundation.graph.CollabGraph;

/**
 * A graph broken down into nested levels (partitions holding items), from which an architecture
 * diagram can be made.
 */
public class Decomposition {

	private final NestedGraph root;

	public Decomposition(NestedGraph root) {
		this.root = root;
	}

	public final NestedGraph getRoot() {
		return this.root;
	}

	/**
	 * The graph of the top level.
	 */
	public final CollabGraph getGraph() {
		return this.root.getGraph();
	}
}
