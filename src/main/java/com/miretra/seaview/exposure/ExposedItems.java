/*
 * Static factory: null maps to the one shared NONE, and any other item gets a fresh wrapper. NONE
 * can therefore be compared by identity, but two wrappers of the same item are distinct objects.
 */
package com.miretra.seaview.exposure;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Makes the {@link ExposedItem} of an item.
 */
public final class ExposedItems {

	/** What a windowlet with nothing selected exposes. */
	public static final ExposedItem NONE = new ExposedItem(null);

	private ExposedItems() {
	}

	/** The item exposed, or {@link #NONE} for null. */
	public static ExposedItem forItem(HiViewObject item) {
		return item == null ? NONE : new ExposedItem(item);
	}
}
