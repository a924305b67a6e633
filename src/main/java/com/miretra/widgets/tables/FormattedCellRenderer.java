/*
 * Passes the number format to NumberCellRenderer, which gives it the attribute key -1, and adds
 * nothing of its own.
 */
package com.miretra.widgets.tables;

import java.text.NumberFormat;

/**
 * Shows numbers in a number format, right aligned.
 */
public class FormattedCellRenderer extends NumberCellRenderer {

	public FormattedCellRenderer(NumberFormat format) {
		super(format);
	}

}
