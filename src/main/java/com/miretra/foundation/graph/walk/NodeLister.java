/*
 * Copies a graph's node list once, when built, and hands back that same changeable copy.
 */
package com.miretra.foundation.graph.walk;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the nodes of a graph, in the order they were added.
 */
public class NodeLister {

	private final List<NodeKey> nodes;

	public NodeLister(CollabGraph graph) {
		// A snapshot: later changes to the graph do not show here.
		this.nodes = new ArrayList<NodeKey>(graph.getNodes());
	}

	public List<NodeKey> getNodes() {
		return nodes;
	}
}
