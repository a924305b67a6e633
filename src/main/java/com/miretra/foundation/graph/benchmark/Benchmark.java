/*
 * Wraps a collaboration graph and gives its nodes as a new array on every call.
 */
package com.miretra.foundation.graph.benchmark;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;

/**
 * A loaded graph as the gateway console's benchmark command reports it.
 */
public class Benchmark {

	private final CollabGraph graph;

	public Benchmark(CollabGraph graph) {
		this.graph = graph;
	}

	public NodeKey[] getNodes() {
		// A fresh array each call; changing it does not touch the graph.
		return graph.getNodes().toArray(new NodeKey[0]);
	}
}
