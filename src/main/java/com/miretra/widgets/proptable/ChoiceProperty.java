/*
 * Accepts a value only if the base check passes and the value equals one of the choices given at
 * construction. With no choices, any value passes that second test.
 */
package com.miretra.widgets.proptable;

import java.util.Arrays;
import java.util.List;

/**
 * A property whose value is one of a list of choices; with no list given any value is taken.
 */
public class ChoiceProperty extends Property {

	private final List<Object> choices;

	public ChoiceProperty(String name, Object... choices) {
		super(name);
		// Arrays.asList wraps the varargs array as a fixed-size list, and a call with no choices
		// gives an empty list.
		this.choices = Arrays.asList(choices);
	}

	@Override
	public boolean validateValue(Object value, boolean editingStarting) {
		return super.validateValue(value, editingStarting)
				&& (choices.isEmpty() || choices.contains(value));
	}
}
