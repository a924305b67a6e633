/*
 * Pairs a name with a graph for one decomposition level. The name serves only as the text form of
 * the level.
 */
package com.miretra.foundation.structure;

import com.miretra.foundation.graph.CollabGraph;

/**
 * A named graph of {@link NestedNode}s: one level of a decomposition.
 */
public class NestedGraph {

	private final String name;
	private final CollabGraph graph;

	public NestedGraph(String name, CollabGraph graph) {
		this.name = name;
		this.graph = graph;
	}

	/**
	 * The graph whose node payloads are the NestedNodes of this level.
	 */
	public final CollabGraph getGraph() {
		return this.graph;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
