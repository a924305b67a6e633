/*
 * Indexes nodes two ways: by key in insertion order, and by name for text lookups, with an
 * optional centre node. addObject looks a payload up by keyOf and, when it is absent, calls
 * createNode and then addNode, so subclasses change the node type through createNode. Edges are
 * not stored here but in the out and in lists of their end nodes; getEdges and getEdgeCount gather
 * them from every indexed node. removeNode drops only the index entries that still point at the
 * node given.
 */
package com.miretra.foundation.graph;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph of collaborating model nodes. Each node is found by the key of the object it
 * stands for (see {@link GraphNode#getKey()}); edges live in their end nodes.
 */
public class CollabGraph {

	private final Map<Object, NodeKey> nodes = new LinkedHashMap<Object, NodeKey>();
	/**
	 * Names may collide; the node added last under a name wins.
	 */
	private final Map<String, NodeKey> byName = new HashMap<String, NodeKey>();
	private NodeKey center;

	public CollabGraph() {
	}

	/** Adds a node made elsewhere (a copy, say); a node with the same key is replaced. */
	public NodeKey addNode(NodeKey node) {
		// When a node replaces another under the same key, the old node's edges stay in the old
		// node, so they no longer appear in getEdges.
		nodes.put(node.getKey(), node);
		byName.put(node.getName(), node);
		return node;
	}

	/** Returns the node standing for the model node, adding it if there is none. */
	public NodeKey addNode(HiViewObject element) {
		return addObject(element);
	}

	/** Adds the model node and marks it as the centre of the graph. */
	public NodeKey addCenterNode(HiViewObject element) {
		center = addNode(element);
		return center;
	}

	/** The node marked as centre, or null. */
	public NodeKey getCenterNode() {
		return center;
	}

	/** Returns the node standing for the object, adding it if there is none. */
	protected NodeKey addObject(Object payload) {
		// The lookup goes through findNode, so a text payload that matches the name of an existing
		// node returns that node instead of adding a new one.
		NodeKey node = getNode(keyOf(payload), false);
		if (node == null) {
			node = addNode(createNode(payload));
		}
		return node;
	}

	/** Makes the node for a payload; subclasses make their own node types. */
	protected NodeKey createNode(Object payload) {
		return new NodeKey(this, payload);
	}

	/** Makes an (unattached) edge between two nodes of this graph. */
	protected Edge createEdge(NodeKey from, NodeKey to) {
		return new Edge(from, to);
	}

	/** The key of a payload: the key of a model node or of a keyed model element, else the payload. */
	static Object keyOf(Object payload) {
		// Example: a model node whose getKey is null is keyed by itself, and a plain string is
		// keyed by the string.
		Object key = null;
		if (payload instanceof HiViewObject) {
			key = ((HiViewObject) payload).getKey();
		} else if (payload instanceof com.miretra.foundation.xb.KeyedEntity) {
			key = ((com.miretra.foundation.xb.KeyedEntity) payload).getKey();
		}
		return key != null ? key : payload;
	}

	/** Reads the kinds and states of the nodes of this graph (any edge type counts as containment). */
	public com.miretra.foundation.hiView.NodeIndex getNodeIndex() {
		return new com.miretra.foundation.hiView.NodeIndex(-1);
	}

	/** The node with the given key, or null. */
	public NodeKey find(Object key) {
		return findNode(key, false);
	}

	/** Returns the node standing for the payload, adding it if there is none. */
	public NodeKey add(Object payload) {
		return addObject(payload);
	}

	public NodeKey insertNode(Object payload) {
		return addObject(payload);
	}

	/**
	 * Finds the node with the given key (or, for a text key, the given name). With nested set, the
	 * graphs nested in the nodes are searched too.
	 */
	public NodeKey findNode(Object key, boolean nested) {
		// Lookup order: the node itself, then the key index, then the name index for a text key,
		// then, with nested, the subgraphs of the nodes in insertion order, searched depth first;
		// the first hit is returned.
		if (key instanceof NodeKey && ((NodeKey) key).graph == this) {
			// A node of this graph stands for itself while it is still in the graph.
			NodeKey own = (NodeKey) key;
			return nodes.get(own.getKey()) == own ? own : null;
		}
		NodeKey node = nodes.get(key);
		if (node == null && key instanceof String) {
			node = byName.get(key);
		}
		if (node == null && nested) {
			for (NodeKey n : nodes.values()) {
				CollabGraph sub = n instanceof SubgraphHolder ? ((SubgraphHolder) n).getSubgraph() : null;
				// A node holding this same graph is skipped, so the search does not run again on
				// this graph.
				if (sub != null && sub != this) {
					node = sub.findNode(key, true);
					if (node != null) {
						break;
					}
				}
			}
		}
		return node;
	}

	public NodeKey findNode(Object key) {
		return findNode(key, false);
	}

	public NodeKey getNode(Object key) {
		return findNode(key, false);
	}

	public NodeKey getNode(Object key, boolean nested) {
		return findNode(key, nested);
	}

	/** Removes the node from the index; its edges are left to the caller (see {@link GraphNode#remove()}). */
	protected void removeNode(NodeKey node) {
		// Each index entry is removed only if it still maps to this node, so removing a node that
		// was replaced does not drop its replacement.
		if (nodes.get(node.getKey()) == node) {
			nodes.remove(node.getKey());
		}
		if (byName.get(node.getName()) == node) {
			byName.remove(node.getName());
		}
		if (center == node) {
			center = null;
		}
	}

	/** Whether the edge is still part of this graph (attached between two of its nodes). */
	public boolean isRetained(Edge edge) {
		// Both ends must be the nodes the graph currently indexes, so an edge of a replaced or
		// removed node counts as not retained.
		return edge.isAttached() && findNode(edge.from) == edge.from && findNode(edge.to) == edge.to;
	}

	public NodeKey findByKey(Object key) {
		return findNode(key, false);
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	public int getNodeCount() {
		return nodes.size();
	}

	/** The nodes in the order they were added. */
	public NodeIterator getNodes() {
		return new NodeIterator(nodes.values());
	}

	public NodeKeyIterator nodeIterator() {
		return new NodeKeyIterator(nodes.values());
	}

	/** All attached edges, by source node in the order the nodes were added. */
	public EdgeIterator getEdges() {
		List<Edge> result = new ArrayList<Edge>();
		// An attached edge sits in exactly one source node's out list, so each edge is listed
		// once; nodes no longer indexed contribute nothing.
		for (NodeKey n : nodes.values()) {
			result.addAll(n.outEdges);
		}
		return new EdgeIterator(result);
	}

	public EdgeIterator edges() {
		return getEdges();
	}

	public EdgeIterator edgeIterator() {
		return edges();
	}

	public ArcIterator<Edge> arcs() {
		// EdgeIterator extends ArcIterator<Edge>, so the same snapshot is returned under the wider
		// type.
		return edges();
	}

	public LinkIterator<Edge> getLinks() {
		return edges();
	}

	public int getEdgeCount() {
		int count = 0;
		for (NodeKey n : nodes.values()) {
			count += n.outEdges.size();
		}
		return count;
	}

	/** Sum of the weights of all edges. */
	public int getTotalWeight() {
		// Example: edges of weight 2, 3 and 5 give 10.
		int total = 0;
		for (Edge e : getEdges()) {
			total += e.getWeight();
		}
		return total;
	}
}
