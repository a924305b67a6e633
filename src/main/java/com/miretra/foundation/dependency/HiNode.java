/*
 * Pairs an EntityNode with the graph node it stands for, keyed by that node, and answers true to
 * isHiNode so that callers can tell it apart.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;

/**
 * A view node that stands for a node of the model graph; its outgoing edges are the dependencies
 * the graph builders roll up.
 */
public class HiNode extends EntityNode {

	/** The graph node this view node stands for. */
	public final GraphNode graphNode;

	public HiNode(GraphNode graphNode) {
		// The graph node is cast to NodeKey for the super constructor, so it must also be a
		// NodeKey or a ClassCastException is thrown.
		super((NodeKey) graphNode);
		this.graphNode = graphNode;
	}

	@Override
	public boolean isHiNode() {
		return true;
	}
}
