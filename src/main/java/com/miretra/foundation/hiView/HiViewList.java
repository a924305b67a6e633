package com.miretra.foundation.hiView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A list of model nodes found by a layout algorithm, with their common root.
 */
public class HiViewList implements Iterable<HiViewObject> {

	private final List<HiViewObject> nodes = new ArrayList<HiViewObject>();

	public HiViewList() {
	}

	public HiViewList(Collection<? extends HiViewObject> nodes) {
		this.nodes.addAll(nodes);
	}

	public void add(HiViewObject node) {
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

	/** The closest node that every node of the list lies within; null for an empty list. */
	public HiViewObject getRoot() {
		HiViewObject root = null;
		for (HiViewObject n : nodes) {
			root = root == null ? n : root.commonAncestor(n);
		}
		return root;
	}
}
