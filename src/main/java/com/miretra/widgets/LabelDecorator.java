/*
 * A chain of default methods: decorate calls decorateLabel, which sets the text from textOf, which
 * calls textFor. Overriding any link changes everything above it.
 */
package com.miretra.widgets;

import javax.swing.JLabel;

/**
 * Decorates a label for a value. Implementations override decorate/textOf or
 * decorateLabel/textFor; each falls back on the next, ending with the value's text.
 */
public interface LabelDecorator {

	default void decorate(JLabel label, Object value, boolean selected) {
		decorateLabel(label, value, selected);
	}

	default void decorateLabel(JLabel label, Object value, boolean selected) {
		label.setText(textOf(value));
	}

	default String textOf(Object value) {
		return textFor(value);
	}

	default String textFor(Object value) {
		// A null value shows as the empty string.
		return value == null ? "" : value.toString();
	}

}
