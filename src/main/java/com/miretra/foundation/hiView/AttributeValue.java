/*
 * An array of numbers, read by kind index, that does not change after construction.
 */
package com.miretra.foundation.hiView;

/**
 * The values a node has for an attribute, by kind: the current one first, then (from 1, as the
 * columns read them) the item's own value, its cumulative value, and so on.
 */
public class AttributeValue {

	private final Number[] values;

	public AttributeValue(Number... values) {
		// Copied, so later changes to the caller's array do not show here.
		this.values = values.clone();
	}

	/** The value at the index of the kind (0 the current one, 1 the item's own...), or null. */
	public Number getValue(int index) {
		// Any index outside the array gives null: with two values, both index 2 and index -1 give
		// null.
		return index >= 0 && index < values.length ? values[index] : null;
	}

	/** The current value, or null. */
	public Number getValue() {
		return getValue(0);
	}

	public int size() {
		return values.length;
	}
}
