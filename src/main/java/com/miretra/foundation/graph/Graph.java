/*
 * Extends the collaboration graph with payload-based node adding, an edge factory keyed on
 * GraphNode, disposal and vertex views. Edge creation is funnelled through the GraphNode overload,
 * so a subclass overrides that one to make its own edge type.
 */
package com.miretra.foundation.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A general directed graph whose nodes ({@link Node}) carry any payload: view nodes, modules, ...
 */
public class Graph extends CollabGraph {

	public Graph() {
	}

	/** Returns the node standing for the payload, adding it if there is none. */
	public NodeKey addNode(Object payload) {
		// Overload resolution decides which method runs: a NodeKey argument goes to the inherited
		// addNode, which inserts or replaces it, and an Object argument comes here, which looks
		// the payload up first.
		return addObject(payload);
	}

	/** Makes the edge between two nodes; subclasses make their own edge types. */
	protected Edge createEdge(GraphNode head, GraphNode tail) {
		return new Edge((NodeKey) head, (NodeKey) tail);
	}

	@Override
	protected final Edge createEdge(NodeKey from, NodeKey to) {
		// Final, so every edge made for this graph passes through the overload above; the casts
		// require both ends to be GraphNode instances.
		return createEdge((GraphNode) from, (GraphNode) to);
	}

	public NodeKey findNode(String key) {
		return findNode(key, false);
	}

	/** Removes every node and edge; the graph is empty afterwards. */
	public void dispose() {
		// Each remove detaches the node's edges and drops the node from the index, so the graph
		// ends empty.
		for (NodeKey n : getNodes()) {
			n.remove();
		}
	}

	@Override
	public GraphNodeIterator nodeIterator() {
		return nodes();
	}

	public GraphNodeIterator nodes() {
		return new GraphNodeIterator(getNodes());
	}

	/** The nodes as a list of vertices. */
	public List<Vertex> getVertices() {
		return new ArrayList<Vertex>(getNodes());
	}

	public VertexIterator vertices() {
		return new VertexIterator(getNodes());
	}
}
