package com.miretra.foundation.graph;

/**
 * A node of a general {@link Graph}. Its element is the payload whatever its type (it hides the
 * model-node element of {@link NodeKey}).
 */
public class Node extends NodeKey {

	public final Object element;

	public Node(CollabGraph graph, Object data) {
		super(graph, data);
		this.element = data;
	}
}
