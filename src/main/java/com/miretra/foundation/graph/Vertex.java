/*
 * Root of the node hierarchy: it holds a payload fixed at construction and leaves removal to
 * subclasses.
 */
package com.miretra.foundation.graph;

/**
 * A node of a graph as seen by the readers of raw vertices: its payload, and removal from the
 * graph. {@link GraphNode} is the implementation.
 */
public abstract class Vertex {

	/** The object this node stands for. */
	public final Object data;

	protected Vertex(Object data) {
		this.data = data;
	}

	/** Removes this node and its edges from the graph. */
	public abstract void remove();
}
