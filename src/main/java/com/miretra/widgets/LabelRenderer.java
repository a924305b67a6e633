/*
 * Each default calls the next: render, renderLabel, getText, getLabelText, then getCellValue. An
 * implementation that overrides nothing shows the row's toString.
 */
package com.miretra.widgets;

import javax.swing.JLabel;

/**
 * Renders a value onto a label. Implementations override either the render/getText pair or the
 * renderLabel/getLabelText pair; each method of a pair falls back on the next one, and the
 * plainest form shows the cell value's text.
 */
public interface LabelRenderer {

	/** Sets the label up for the value. */
	default void render(JLabel label, Object value, boolean selected) {
		renderLabel(label, value, selected);
	}

	/** Sets the label up for the value: by default its text. */
	default void renderLabel(JLabel label, Object value, boolean selected) {
		label.setText(getText(value));
	}

	/** The text shown for the value. */
	default String getText(Object value) {
		return getLabelText(value);
	}

	/** The text shown for the value: by default the text of its cell value. */
	default String getLabelText(Object value) {
		Object v = getCellValue(value);
		// A null cell value shows as the empty string, never "null".
		return v == null ? "" : v.toString();
	}

	/** The value a row shows; the row itself by default. */
	default Object getCellValue(Object row) {
		// Overriding only this shows a field of the row while keeping the default text and label
		// handling.
		return row;
	}

}
