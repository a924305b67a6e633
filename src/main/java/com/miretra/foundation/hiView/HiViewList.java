/*
 * A HiViewSet that folds its members, in iteration order, into their deepest common ancestor.
 */
package com.miretra.foundation.hiView;

/**
 * A list of model nodes found by a layout algorithm, with their common root.
 */
public class HiViewList extends HiViewSet {

	/** The closest node that every node of the list lies within; null for an empty list. */
	public HiViewObject getRoot() {
		HiViewObject root = null;
		for (HiViewObject n : this) {
			root = root == null ? n : root.commonAncestor(n);
		}
		return root;
	}
}
