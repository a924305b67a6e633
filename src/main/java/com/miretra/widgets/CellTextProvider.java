package com.miretra.widgets;

import javax.swing.JLabel;

/**
 * A cell renderer that can say the text of a value and style a label for it, so the same text can
 * be used outside the table (for copying or exporting cells).
 */
public interface CellTextProvider {

	/** Styles the label showing the value. */
	void decorateLabel(JLabel label, Object value, boolean selected);

	/** The text of the value, or null when it has none. */
	String formatValue(Object value);
}
