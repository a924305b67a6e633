/*
 * Keeps two copies of the given nodes. The array feeds the one-shot walk through hasNext and next,
 * and the list backs the List view and any new iterator. Changes made through set, add or remove
 * touch only the list, so a walk already under way through next still sees the nodes as they were
 * first copied.
 */
package com.miretra.foundation.graph;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Iterates over a snapshot of the nodes of a graph, so nodes may be added or removed while
 * iterating. The snapshot is also a list (a copy the caller may change), so it can be copied,
 * sorted or walked again.
 */
public class NodeIterator extends AbstractList<NodeKey> implements Iterator<NodeKey>, RandomAccess {

	private final List<NodeKey> list;
	private final NodeKey[] nodes;
	/**
	 * Cursor into the array; it only moves forward, so after the end hasNext stays false.
	 */
	private int next;

	public NodeIterator(Collection<? extends NodeKey> nodes) {
		this.list = new ArrayList<NodeKey>(nodes);
		// Fixed copy used by hasNext and next; edits to the list do not reach it.
		this.nodes = list.toArray(new NodeKey[0]);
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
	public Iterator<NodeKey> iterator() {
		// Walks the list, including any edits, independently of the next cursor.
		return list.iterator();
	}

	@Override
	public NodeKey get(int index) {
		return list.get(index);
	}

	@Override
	public NodeKey set(int index, NodeKey node) {
		return list.set(index, node);
	}

	@Override
	public void add(int index, NodeKey node) {
		list.add(index, node);
	}

	@Override
	public NodeKey remove(int index) {
		return list.remove(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
