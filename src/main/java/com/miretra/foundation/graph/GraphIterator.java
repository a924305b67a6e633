/*
 * Copies the given links twice at construction: into a list that serves the List methods and
 * iterator(), and into an array that next and hasNext walk with a cursor. A for-each loop over the
 * object therefore starts fresh from the list, while next continues from where it stopped and is
 * used up once. Changes made through set, add or remove alter the list but not the array that next
 * walks.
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
 * Iterates over a snapshot of the links of a graph, so links may be detached or added while
 * iterating. The snapshot is also a list (a copy the caller may change), so it can be copied,
 * sorted or walked again. {@link EdgeIterator} is the form the graphs hand out.
 */
public class GraphIterator<T extends Link> extends AbstractList<T> implements Iterator<T>, RandomAccess {

	private final List<T> list;
	private final Object[] links;
	private int next;

	public GraphIterator(Collection<? extends T> links) {
		this.list = new ArrayList<T>(links);
		this.links = list.toArray();
	}

	@Override
	public boolean hasNext() {
		return next < links.length;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T next() {
		// Past the end, next throws rather than returning null, as the Iterator contract requires.
		if (next >= links.length) {
			throw new NoSuchElementException();
		}
		return (T) links[next++];
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public T set(int index, T link) {
		return list.set(index, link);
	}

	@Override
	public void add(int index, T link) {
		list.add(index, link);
	}

	@Override
	public T remove(int index) {
		return list.remove(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
