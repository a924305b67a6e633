/*
 * Builds the graph of a graph view from items: each item gets one NodeFact, and each pair of facts
 * at most one Dependency, both found again through a shared item map. Nodes and edges live in a
 * private collaboration graph whose edge factory also yields Dependencies, so every edge it holds
 * is one. Facts must be added before the edges between them.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.NodeKeyIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The graph of a graph view: a {@link NodeFact} per node and a {@link Dependency} per edge, found
 * again by the object each stands for.
 */
public class FactGraph {

	private final CollabGraph graph = new FactCollabGraph();
	private final Map<Object, Object> byItem = new HashMap<Object, Object>();

	/**
	 * Adds the fact for an item (once; a second call gives the first fact).
	 */
	public final NodeFact addNode(Object item, HierarchyNode node, GraphFact.Flags flags) {
		// The lookup casts, so an item already mapped to a Dependency throws here. A repeated item
		// gets its first fact, and the new node and flags are ignored.
		NodeFact fact = (NodeFact) this.byItem.get(item);
		if (fact == null) {
			fact = new NodeFact(this.graph, item, node, flags);
			this.graph.addNode(fact);
			this.byItem.put(item, fact);
		}
		return fact;
	}

	/**
	 * Adds the dependency between two facts of this graph for an edge (or gives the one there).
	 */
	public final Dependency addEdge(NodeFact from, NodeFact to, Object item, GraphFact.Flags flags) {
		// An existing edge between the two facts is reused with its own flags; the flags passed in
		// are used only for a new edge.
		Dependency dep = (Dependency) from.getEdgeTo(to);
		if (dep == null) {
			dep = new Dependency(from, to, flags);
			dep.attach();
		}
		if (item != null) {
			// A null item maps nothing, and several items may map to the same dependency.
			this.byItem.put(item, dep);
		}
		return dep;
	}

	/**
	 * The fact standing for the item (a node payload or an edge): a {@link NodeFact} or a
	 * {@link Dependency}, or null.
	 */
	public final Object find(Object item) {
		return this.byItem.get(item);
	}

	public final NodeKeyIterator getNodes() {
		return new NodeKeyIterator(this.graph.getNodes());
	}

	public final EdgeIterator getEdges() {
		return new EdgeIterator(this.graph.getEdges());
	}

	public final List<NodeKey> getNodeList() {
		return this.graph.getNodes();
	}

	public final List<Edge> getEdgeList() {
		return this.graph.getEdges();
	}

	public final int size() {
		return this.graph.getNodeCount();
	}

	private static final class FactCollabGraph extends CollabGraph {
		@Override
		protected Edge createEdge(NodeKey from, NodeKey to) {
			// Edges the collaboration graph creates by itself get fresh flags of their own, shared
			// with no other fact.
			return new Dependency((NodeFact) from, (NodeFact) to, new GraphFact.Flags());
		}
	}
}
