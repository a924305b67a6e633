/*
 * Adds to the base check that the value is null or a java.awt.Color, so other types, such as a
 * colour name string, are rejected.
 */
package com.miretra.widgets.proptable;

import java.awt.Color;

/**
 * A colour property; its value is a Color.
 */
public class ColorProperty extends Property {

	public ColorProperty(String name) {
		super(name);
	}

	@Override
	public boolean validateValue(Object value, boolean editingStarting) {
		return super.validateValue(value, editingStarting) && (value == null || value instanceof Color);
	}
}
