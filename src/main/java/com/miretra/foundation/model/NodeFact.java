/*
 * Places a node payload into a fact graph together with view flags and an optional hierarchy node.
 * Both flag getters return one Flags object, which the four-argument constructor can share with
 * another fact.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;

/**
 * A node of a graph view: the payload of the node it copies, its flags, and the hierarchy node it
 * stands for (null when it stands for none).
 */
public class NodeFact extends NodeKey implements ViewItem, NodeEntry {

	private final Flags flags;
	private final HierarchyNode node;

	public NodeFact(CollabGraph graph, Object data, HierarchyNode node) {
		// Gives the fact Flags of its own, shared with no other fact.
		this(graph, data, node, new Flags());
	}

	/**
	 * A fact sharing its flags with another fact for the same item.
	 */
	public NodeFact(CollabGraph graph, Object data, HierarchyNode node, Flags flags) {
		super(graph, data);
		this.node = node;
		this.flags = flags;
	}

	@Override
	public final Flags getFlags() {
		return this.flags;
	}

	@Override
	public final Flags getFactFlags() {
		return this.flags;
	}

	@Override
	public final HierarchyNode getNode() {
		return this.node;
	}
}
