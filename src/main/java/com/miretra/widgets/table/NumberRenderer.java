/*
 * Passes the number format to NumberCellRenderer, which right-aligns numbers and shows other
 * values as their text.
 */
package com.miretra.widgets.table;

import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;

/**
 * Renders numbers of a column right aligned in a number format.
 */
public class NumberRenderer extends NumberCellRenderer {

	public NumberRenderer(NumberFormat format) {
		super(format);
	}

}
