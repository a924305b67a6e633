package com.miretra.foundation.graph;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Iterates over a snapshot of the links of a graph, so links may be detached or added while
 * iterating. The snapshot is also a read-only list, so it can be copied or walked again.
 * {@link EdgeIterator} is the form the graphs hand out.
 */
public class GraphIterator<T extends Link> extends AbstractList<T> implements Iterator<T>, RandomAccess {

	private final Object[] links;
	private int next;

	public GraphIterator(Collection<? extends T> links) {
		this.links = new ArrayList<T>(links).toArray();
	}

	@Override
	public boolean hasNext() {
		return next < links.length;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T next() {
		if (next >= links.length) {
			throw new NoSuchElementException();
		}
		return (T) links[next++];
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get(int index) {
		return (T) links[index];
	}

	@Override
	public int size() {
		return links.length;
	}
}
