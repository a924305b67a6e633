/*
 * Pairs a changed item with an int kind. The constructor accepts any int, not only the three
 * constants.
 */
package com.miretra.foundation.change;

/**
 * A change to an item between two versions of a model.
 */
public class ChangeRecord {

	/**
	 * The kind codes start at 1, so 0 is never one of the named kinds.
	 */
	public static final int ADDED = 1;
	public static final int REMOVED = 2;
	public static final int CHANGED = 3;

	private final Object item;
	private final int kind;

	public ChangeRecord(Object item, int kind) {
		this.item = item;
		this.kind = kind;
	}

	public final Object getItem() {
		return this.item;
	}

	/**
	 * ADDED, REMOVED or CHANGED.
	 */
	public final int getKind() {
		return this.kind;
	}
}
