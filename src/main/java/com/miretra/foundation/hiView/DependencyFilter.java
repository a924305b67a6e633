package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * Chooses the dependencies (edges) a view or graph takes into account.
 */
public interface DependencyFilter {

	/** Whether the edge counts under the mode (1 forward, 2 backward). */
	boolean accepts(Edge edge, int mode);

	/** Whether any edge of the node counts, forward or backward. */
	default boolean acceptsAny(NodeKey node) {
		for (Edge e : node.edgeList(0)) {
			if (accepts(e, 1)) {
				return true;
			}
		}
		for (Edge e : node.edgeList(1)) {
			if (accepts(e, 2)) {
				return true;
			}
		}
		return false;
	}
}
