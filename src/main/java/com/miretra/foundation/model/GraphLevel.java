/*
 * Pairs the fact graph of one hierarchy level with the list of its level nodes, as
 * GraphViewBase.levelBelow builds them. The graph and the list are kept as given.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.hiView.NodeIterator;

import java.util.List;

/**
 * One level of a graph view: the nodes of the hierarchy at that level that hold items of the
 * graph, and the dependencies between them.
 */
public class GraphLevel {

	private final FactGraph graph;
	private final List<LevelNode> nodes;

	public GraphLevel(FactGraph graph, List<LevelNode> nodes) {
		this.graph = graph;
		this.nodes = nodes;
	}

	/**
	 * The graph of the level: a fact per node (whose payload is the node's item) and the
	 * dependencies between them.
	 */
	public final FactGraph getGraph() {
		return this.graph;
	}

	/**
	 * The hierarchy nodes of the level ({@link HierarchyNode}s).
	 */
	public final NodeIterator children() {
		// Makes a new iterator over the held list on every call, so the nodes can be walked more
		// than once.
		return new NodeIterator(this.nodes);
	}

	/**
	 * The number of nodes of the level.
	 */
	public final int getSize() {
		return this.nodes.size();
	}
}
