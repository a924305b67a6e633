/*
 * Wraps a graph node as an entity node of the view, and reports no minimum child count.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeKey;

/**
 * A view node that stands for a node of a graph.
 */
public class GraphBackedNode extends EntityNode {

	public GraphBackedNode(GraphNode graphNode) {
		// The graph node must also be a NodeKey, or this cast throws ClassCastException.
		super((NodeKey) graphNode);
	}

	/** The fewest children the node shows before it is collapsed. */
	public int getMinCount() {
		return 0;
	}
}
