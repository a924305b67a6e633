package com.miretra.foundation.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a snapshot of the nodes of a graph, so nodes may be added or removed while iterating.
 */
public class NodeIterator implements Iterator<NodeKey> {

	private final NodeKey[] nodes;
	private int next;

	public NodeIterator(Collection<? extends NodeKey> nodes) {
		this.nodes = new ArrayList<NodeKey>(nodes).toArray(new NodeKey[0]);
	}

	@Override
	public boolean hasNext() {
		return next < nodes.length;
	}

	@Override
	public NodeKey next() {
		if (next >= nodes.length) {
			throw new NoSuchElementException();
		}
		return nodes[next++];
	}
}
