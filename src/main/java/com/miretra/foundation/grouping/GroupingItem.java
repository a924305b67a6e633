/*
 * Holds the name and policy bit set of one grouping choice, neither of which changes after
 * construction.
 */
package com.miretra.foundation.grouping;

/**
 * An auto-grouping choice: a name and the grouping policy (see {@link GroupAssembler}) a
 * structure map is laid out with while it is chosen.
 */
public class GroupingItem {

	private final String name;
	private final int policy;

	public GroupingItem(String name, int policy) {
		this.name = name;
		this.policy = policy;
	}

	public final String getName() {
		return this.name;
	}

	public final int getPolicy() {
		return this.policy;
	}

	/**
	 * The name is what the item shows as text.
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
