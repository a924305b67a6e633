/*
 * Serves model nodes both as a list and as a one-pass iterator. List reads and writes go to list,
 * while hasNext and next walk snapshot, an array copied once at construction, so later list
 * changes never show in that walk. iterator() copies the list afresh on each call, so walks are
 * independent.
 */
package com.miretra.foundation.hiView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Model nodes (the children of a node, say) as a list, that can also be walked as an iterator
 * over a snapshot taken when it was made, so the tree may change while iterating. A list made
 * over a node's own children reads and changes them; a walk of the list ({@link #iterator()})
 * also goes over a snapshot, and its remove takes the node out of the list.
 */
public class NodeIterator extends AbstractList<HiViewObject> implements Iterator<HiViewObject>, RandomAccess {

	private final List<HiViewObject> list;
	private final HiViewObject[] snapshot;
	private int next;

	/**
	 * The collection is copied, so edits through this list never reach the caller's collection.
	 */
	public NodeIterator(Collection<? extends HiViewObject> nodes) {
		this.list = new ArrayList<HiViewObject>(nodes);
		this.snapshot = list.toArray(new HiViewObject[0]);
	}

	/** A list backed by the given one (live), iterated over a snapshot of it. */
	NodeIterator(List<HiViewObject> backing, boolean live) {
		// With live set, edits go straight to backing, otherwise to a private copy; snapshot comes
		// from backing either way.
		this.list = live ? backing : new ArrayList<HiViewObject>(backing);
		this.snapshot = backing.toArray(new HiViewObject[0]);
	}

	@Override
	public boolean hasNext() {
		return next < snapshot.length;
	}

	@Override
	public HiViewObject next() {
		if (next >= snapshot.length) {
			throw new NoSuchElementException();
		}
		// next only grows, so once exhausted this iterator stays exhausted; Iterator's default
		// remove(), which throws UnsupportedOperationException, is left as is.
		return snapshot[next++];
	}

	/** A fresh walk over the nodes as they are now; its remove takes the node out of the list. */
	@Override
	public Iterator<HiViewObject> iterator() {
		final HiViewObject[] items = list.toArray(new HiViewObject[0]);
		return new Iterator<HiViewObject>() {
			private int at;

			@Override
			public boolean hasNext() {
				return at < items.length;
			}

			@Override
			public HiViewObject next() {
				if (at >= items.length) {
					throw new NoSuchElementException();
				}
				return items[at++];
			}

			@Override
			public void remove() {
				if (at == 0) {
					throw new IllegalStateException();
				}
				// Removes by equality, not position: the first node equal to the one last returned
				// goes, which with duplicates may be an earlier copy.
				list.remove(items[at - 1]);
			}
		};
	}

	@Override
	public HiViewObject get(int index) {
		return list.get(index);
	}

	@Override
	public HiViewObject set(int index, HiViewObject node) {
		return list.set(index, node);
	}

	@Override
	public void add(int index, HiViewObject node) {
		list.add(index, node);
	}

	@Override
	public HiViewObject remove(int index) {
		return list.remove(index);
	}

	@Override
	public boolean remove(Object node) {
		return list.remove(node);
	}

	@Override
	public boolean contains(Object node) {
		return list.contains(node);
	}

	@Override
	public int indexOf(Object node) {
		return list.indexOf(node);
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public int size() {
		return list.size();
	}
}
