/*
 * Holds a raw, untyped list of items, kept as given without copying.
 */
package com.miretra.foundation.hiView.groups;

import java.util.List;

/**
 * A group of items found together (by a seeker, say).
 */
public class ItemGroup {

	/** The items of the group. */
	public final List items;

	public ItemGroup(List items) {
		this.items = items;
	}
}
