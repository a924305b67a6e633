package com.miretra.foundation.hiView;

/**
 * The values a node has for an attribute: the current one first, then earlier ones (a baseline).
 */
public class AttributeValue {

	private final Number[] values;

	public AttributeValue(Number... values) {
		this.values = values.clone();
	}

	/** The value at the index (0 the current one, 1 the baseline...), or null. */
	public Number getValue(int index) {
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
