/*
 * Keeps model nodes in the order they were first added, dropping repeats by equals, over a plain
 * backing list.
 */
package com.miretra.foundation.hiView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A set of model nodes, in the order added.
 */
public class HiViewSet implements Iterable<HiViewObject> {

	private final List<HiViewObject> nodes = new ArrayList<HiViewObject>();

	public HiViewSet() {
	}

	public HiViewSet(Collection<? extends HiViewObject> nodes) {
		// Copies every element as given, so repeats in the collection are kept, unlike add, which
		// skips them.
		this.nodes.addAll(nodes);
	}

	public void add(HiViewObject node) {
		// contains scans the list, so adding n nodes one by one costs O(n²) comparisons.
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	public boolean contains(HiViewObject node) {
		return nodes.contains(node);
	}

	public int size() {
		return nodes.size();
	}

	@Override
	public Iterator<HiViewObject> iterator() {
		return nodes.iterator();
	}
}
