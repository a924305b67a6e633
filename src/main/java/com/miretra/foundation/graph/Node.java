/*
 * Abstract general-graph node: it adds to a vertex its payload as an element, lookup by key and
 * qualified name, and edge lookup, creation and listing.
 */
package com.miretra.foundation.graph;

/**
 * A node of a graph as the readers of general graphs see it: its payload (the element, whatever
 * its type), its key and name, and the edges to other nodes. {@link NodeKey} is the
 * implementation; its element field gives the model node instead.
 */
public abstract class Node extends Vertex {

	/** The object this node stands for. */
	public final Object element;

	protected Node(Object data) {
		super(data);
		// The same object as the vertex's data; it is only reachable under another name.
		this.element = data;
	}

	/** The key under which the graph finds this node. */
	public abstract Object getKey();

	/** The qualified name of what the node stands for. */
	public abstract String getFqName();

	/** The edge from this node to the other one, or null. */
	public abstract Edge getEdge(Node other);

	/** Returns the edge to the other node, making and attaching it if there is none. */
	public abstract Edge addEdge(Node other);

	/** Edges in the given direction: 0 outgoing, 1 incoming. */
	public abstract EdgeIterator getEdges(int dir);
}
