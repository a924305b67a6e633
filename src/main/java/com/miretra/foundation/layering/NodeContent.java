/*
 * Wraps a node that may be null; a null node is the only thing that makes the content empty.
 */
package com.miretra.foundation.layering;

/**
 * What a cell shows: the node it stands for, if any.
 */
public class NodeContent {

	private final Object node;

	public NodeContent(Object node) {
		this.node = node;
	}

	public Object getNode() {
		return node;
	}

	/**
	 * True when there is nothing to show.
	 */
	public boolean isEmpty() {
		return node == null;
	}
}
