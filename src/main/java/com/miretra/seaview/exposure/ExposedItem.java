/*
 * Immutable holder of one HiViewObject; its constructor is package-private, so instances come only
 * through ExposedItems.
 */
package com.miretra.seaview.exposure;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * The item a windowlet exposes to the rest of the window (the one selected in it), possibly none.
 */
public final class ExposedItem {

	private final HiViewObject item;

	ExposedItem(HiViewObject item) {
		this.item = item;
	}

	/** The item exposed, null when the windowlet exposes none. */
	public HiViewObject getItem() {
		return item;
	}
}
