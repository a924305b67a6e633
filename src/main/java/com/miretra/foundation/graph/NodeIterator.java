package com.miretra.foundation.graph;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Iterates over a snapshot of the nodes of a graph, so nodes may be added or removed while
 * iterating. The snapshot is also a read-only list, so it can be copied or walked again.
 */
public class NodeIterator extends AbstractList<NodeKey> implements Iterator<NodeKey>, RandomAccess {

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

	@Override
	public NodeKey get(int index) {
		return nodes[index];
	}

	@Override
	public int size() {
		return nodes.length;
	}
}
