/*
 * Adds nothing to GroupingItem; the type alone marks the choice as applied once.
 */
package com.miretra.foundation.grouping;

/**
 * An auto-grouping applied once, rather than kept as the standing choice.
 */
public class GroupingOption extends GroupingItem {

	public GroupingOption(String name, int policy) {
		super(name, policy);
	}
}
