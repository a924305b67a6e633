package com.miretra.foundation.hiView.items;

/**
 * An item a composition menu offers.
 */
public interface HiViewItem {

	/** The name the item is shown by. */
	String getName();
}
