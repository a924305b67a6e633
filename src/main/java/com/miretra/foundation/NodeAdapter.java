/*
 * Returns the resolver's result unchanged as a ViewNode, which compiles because HiViewObject is
 * assignable to ViewNode.
 */
package com.miretra.foundation;

import com.miretra.foundation.dependency.ViewNode;

/**
 * Adapts the row objects of the explorer tables to view nodes.
 */
public final class NodeAdapter {

	private NodeAdapter() {
	}

	/**
	 * The view node behind a row object (see {@link HiViewResolver}), or null.
	 */
	public static ViewNode toViewNode(Object row) {
		return HiViewResolver.resolve(row);
	}
}
