/*
 * A filter over edges, with a default method that asks whether a node has any edge the filter
 * accepts. acceptsAny tries every edge under modes 1 and 2, outgoing edges first, and stops at the
 * first match; a node with no edges gives false.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * Chooses the dependencies (edges) a view or graph takes into account.
 */
public interface DependencyFilter {

	/**
	 * Whether the edge counts under the mode; a filter of dependency kinds reads the mode as the
	 * kind (the class hierarchy asks for 1, extends, and 2, implements).
	 */
	boolean accepts(Edge edge, int mode);

	/** Whether any edge of the node, outgoing or incoming, counts under mode 1 or 2. */
	default boolean acceptsAny(NodeKey node) {
		for (Edge e : node.edgeList(Edge.OUT)) {
			if (accepts(e, 1) || accepts(e, 2)) {
				return true;
			}
		}
		for (Edge e : node.edgeList(Edge.IN)) {
			if (accepts(e, 1) || accepts(e, 2)) {
				return true;
			}
		}
		return false;
	}
}
