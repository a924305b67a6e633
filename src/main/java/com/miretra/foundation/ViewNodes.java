/*
 * Same unwrapping as NodeAdapter under another name: the resolver's HiViewObject is returned as a
 * ViewNode, or null when there is none.
 */
package com.miretra.foundation;

import com.miretra.foundation.dependency.ViewNode;

/**
 * Gives the view node behind a value shown in a table or tree.
 */
public final class ViewNodes {

	private ViewNodes() {
	}

	/**
	 * The view node behind the value (see {@link HiViewResolver}), or null.
	 */
	public static ViewNode asViewNode(Object value) {
		return HiViewResolver.resolve(value);
	}
}
