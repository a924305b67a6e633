/*
 * Turns table rows into sort keys: view nodes go through keyForNode, which subclasses can
 * override, and other rows sort by their text.
 */
package com.miretra.foundation.dependency;

/**
 * Gives the sort keys of table rows that show view nodes.
 */
public abstract class NodeKeyProvider {

	/** The sort key of a row: view nodes by {@link #keyForNode(ViewNode)}, anything else by its text. */
	public Comparable getSortKey(Object item) {
		if (item instanceof ViewNode) {
			return keyForNode((ViewNode) item);
		}
		// A null row gets a key instead of failing on toString.
		return item == null ? "" : item.toString();
	}

	/** The sort key of a view node: its plain name. */
	public Comparable keyForNode(ViewNode node) {
		return node.getName(false);
	}
}
