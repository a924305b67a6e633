package com.miretra.foundation.hiView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a snapshot of model nodes (children of a node, say), so the tree may change while
 * iterating.
 */
public class NodeIterator implements Iterator<HiViewObject>, Iterable<HiViewObject> {

	private final HiViewObject[] nodes;
	private int next;

	public NodeIterator(Collection<? extends HiViewObject> nodes) {
		this.nodes = new ArrayList<HiViewObject>(nodes).toArray(new HiViewObject[0]);
	}

	@Override
	public boolean hasNext() {
		return next < nodes.length;
	}

	@Override
	public HiViewObject next() {
		if (next >= nodes.length) {
			throw new NoSuchElementException();
		}
		return nodes[next++];
	}

	@Override
	public Iterator<HiViewObject> iterator() {
		return this;
	}
}
