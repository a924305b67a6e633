/*
 * Pairs a compared item with a change type. The constructor accepts any int, and the codes match
 * ChangeRecord's kinds, with NEW in place of ADDED.
 */
package com.miretra.foundation.compare;

/**
 * An item found different when two models are compared.
 */
public class DiffItem {

	public static final int NEW = 1;
	public static final int REMOVED = 2;
	public static final int CHANGED = 3;

	private final Object item;
	private final int changeType;

	public DiffItem(Object item, int changeType) {
		this.item = item;
		this.changeType = changeType;
	}

	public final Object getItem() {
		return this.item;
	}

	/**
	 * NEW, REMOVED or CHANGED.
	 */
	public final int getChangeType() {
		return this.changeType;
	}
}
