/*
 * Holds a node list produced by a Clustering together with a copy of the subgraph those nodes
 * induce, built once in the constructor. The list is kept as given, not copied, and refers to
 * nodes of the original graph. The subgraph holds new nodes that carry the same payloads.
 */
package com.miretra.foundation.clustering;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of nodes of a graph found together by a {@link Clustering} (a tangle or a connected
 * group), with the subgraph they form: their own nodes and the edges among them.
 */
public class Cluster {

	private final List<NodeKey> nodes;
	private final CollabGraph subgraph;

	public Cluster(List<NodeKey> nodes) {
		this.nodes = nodes;
		// The subgraph is built eagerly, so later edge changes in the original graph are not seen
		// in it.
		this.subgraph = subgraphOf(nodes);
	}

	/**
	 * The nodes of the cluster, in the graph they were found in.
	 */
	public final List<NodeKey> getNodes() {
		return this.nodes;
	}

	/**
	 * A graph of copies of the cluster's nodes (same payloads) and of the edges among them.
	 */
	public final CollabGraph getSubgraph() {
		return this.subgraph;
	}

	public final int size() {
		return this.nodes.size();
	}

	static CollabGraph subgraphOf(List<NodeKey> nodes) {
		CollabGraph sub = new CollabGraph();
		Map<NodeKey, NodeKey> copies = new HashMap<NodeKey, NodeKey>();
		for (NodeKey n : nodes) {
			copies.put(n, sub.addNode(new NodeKey(sub, n.data)));
		}
		for (NodeKey n : nodes) {
			for (Edge e : n.edgeList(Edge.OUT)) {
				NodeKey to = copies.get(e.to);
				// Edges to nodes outside the cluster are dropped; self-loops are kept, because the
				// copy of n is found for them.
				if (to != null) {
					Edge copy = copies.get(n).addEdgeTo(to);
					copy.setWeight(e.getWeight());
					copy.setTypeMask(e.getTypeMask());
					copy.setType(e.getType());
				}
			}
		}
		return sub;
	}

	@Override
	public String toString() {
		List<String> names = new ArrayList<String>();
		for (NodeKey n : this.nodes) {
			names.add(n.getName());
		}
		// Lists the node names in list order, for example [A, B].
		return names.toString();
	}
}
