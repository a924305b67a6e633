/*
 * Sorts a list of nodes in place by keys that a KeyProvider derives from each node's user object.
 * Elements that are not DefaultMutableTreeNode are passed to the provider as they are.
 */
package com.miretra.util;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Sorts tree nodes by a key worked out from each node's user object.
 */
public class NodeSorter {

	/** Gives the key of a node's user object. */
	public interface KeyProvider {
		Comparable sortKey(Object userObject);
	}

	private final KeyProvider provider;

	public NodeSorter(KeyProvider provider) {
		this.provider = provider;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Comparable keyOf(Object node) {
		Object user = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
		return provider.sortKey(user);
	}

	/** Sorts the list of nodes in place, ascending by key; null keys first. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sort(List nodes) {
		// Collections.sort is stable, so nodes with equal keys keep their current order.
		Collections.sort(nodes, (a, b) -> {
			Comparable ka = keyOf(a), kb = keyOf(b);
			// Null keys sort before all others and tie with each other, so the provider may return
			// null for a node it cannot key.
			if (ka == null || kb == null)
				return ka == kb ? 0 : ka == null ? -1 : 1;
			return ka.compareTo(kb);
		});
	}
}
