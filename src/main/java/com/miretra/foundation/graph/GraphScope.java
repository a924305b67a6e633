package com.miretra.foundation.graph;

/**
 * A part of a graph an explorer is limited to.
 */
public interface GraphScope {

	/** Whether the node lies in the scope. */
	boolean contains(NodeKey node);
}
