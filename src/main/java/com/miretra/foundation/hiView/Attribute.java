/*
 * Pairs an AttributeKey and a description with an optional AttributeValue, and reads that value's
 * numbers by index.
 */
package com.miretra.foundation.hiView;

/**
 * A named, numbered attribute of a node with its values (see {@link AttributeValue}).
 */
public class Attribute {

	private final AttributeKey key;
	private final String description;
	/**
	 * May be null; every value read then gives null.
	 */
	private final AttributeValue value;

	public Attribute(AttributeKey key, String description, AttributeValue value) {
		this.key = key;
		this.description = description;
		this.value = value;
	}

	public AttributeKey getKey() {
		return key;
	}

	public String getName() {
		return key.getName();
	}

	public String getDescription() {
		return description;
	}

	/** The current value of the attribute, or null. */
	public Number getNumber() {
		return getValue(0);
	}

	/** The value at the index (0 the current one), or null. */
	public Number getValue(int index) {
		// An index out of range also gives null, through AttributeValue.
		return value != null ? value.getValue(index) : null;
	}

	public AttributeValue getAttributeValue() {
		return value;
	}
}
