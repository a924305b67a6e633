/*
 * Counts how many dependencies of one model item break a layering. The label is the item's name,
 * or empty text when there is no item, and toString adds the count, as in "Foo (3)".
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A model item whose dependencies break a layering, with the number of its dependencies that do.
 */
public class ItemViolation {

	private final HiViewObject item;
	/** The number of dependencies of the item that break the layering. */
	public int count = 0;

	public ItemViolation(HiViewObject item) {
		this.item = item;
	}

	public HiViewObject getItem() {
		return item;
	}

	public String getLabel() {
		return item != null ? item.getName(true) : "";
	}

	@Override
	public String toString() {
		return getLabel() + " (" + count + ")";
	}
}
