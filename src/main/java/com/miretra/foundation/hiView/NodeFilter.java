/*
 * Template filter: subclasses answer isFiltered for each node and its parent, and accept and
 * filter build on that answer.
 */
package com.miretra.foundation.hiView;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which nodes a view leaves out. A node is accepted unless the subclass filters it.
 */
public abstract class NodeFilter {

	/** Whether the node, below the given parent, is left out. */
	protected abstract boolean isFiltered(Node node, Node parent);

	/** The nodes of the list that are kept. */
	public List filter(List nodes) {
		List result = new ArrayList();
		for (Object o : nodes) {
			// Elements that are not Nodes are dropped, and the kept ones stay in their original
			// order.
			if (o instanceof Node && accept((Node) o)) {
				result.add(o);
			}
		}
		return result;
	}

	/** Whether the node is kept. */
	public boolean accept(Node node) {
		// The node's own parent is passed, so each node is judged against its current place in the
		// tree.
		return !isFiltered(node, node.getParent());
	}
}
