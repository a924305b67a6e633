/*
 * Adds nothing to the GraphNode of the graph package; it only gives dependency tables a type of
 * their own, with the same constructor.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.CollabGraph;

/**
 * A graph node made for a row of a dependency table.
 */
public class GraphNode extends com.miretra.foundation.graph.GraphNode {

	public GraphNode(CollabGraph graph, Object data) {
		super(graph, data);
	}
}
