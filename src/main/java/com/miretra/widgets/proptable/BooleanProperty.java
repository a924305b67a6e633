/*
 * Stores text values as Boolean. After the base check passes, it accepts only Boolean values or
 * the words true and false in any case.
 */
package com.miretra.widgets.proptable;

/**
 * A yes/no property; text values "true"/"false" are taken too.
 */
public class BooleanProperty extends Property {

	public BooleanProperty(String name) {
		super(name);
	}

	@Override
	public void setValue(Object value) {
		// Boolean.valueOf turns any string other than true (ignoring case) into false, so "yes" is
		// stored as false.
		super.setValue(value instanceof String ? Boolean.valueOf((String) value) : value);
	}

	@Override
	public boolean validateValue(Object value, boolean editingStarting) {
		return super.validateValue(value, editingStarting)
				&& (value instanceof Boolean || "true".equalsIgnoreCase(String.valueOf(value))
						|| "false".equalsIgnoreCase(String.valueOf(value)));
	}
}
