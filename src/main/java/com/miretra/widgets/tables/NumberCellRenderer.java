/*
 * Renders cells right aligned, formatting Number values with one NumberFormat and showing anything
 * else as its text.
 */
package com.miretra.widgets.tables;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows numbers right aligned in a given number format. Values that are
 * not numbers are shown as their text.
 */
public class NumberCellRenderer extends DefaultTableCellRenderer {

	protected final NumberFormat format;

	/** The attribute key of the value shown, for subclasses that look values up by key. */
	protected final int key;

	public NumberCellRenderer(NumberFormat format) {
		// -1 when no key is given; this class never reads it.
		this(format, -1);
	}

	/**
	 * @param format the number format
	 * @param key    the attribute key of the values shown in the column
	 */
	public NumberCellRenderer(NumberFormat format, int key) {
		this.format = format;
		this.key = key;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The base call sets colours, font and border for the cell; its value text is replaced
		// below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Set on every call, so a change made elsewhere to this shared renderer lasts only until
		// the next cell.
		setHorizontalAlignment(SwingConstants.RIGHT);
		setText(formatValue(value));
		return this;
	}

	/** The text for a value: a formatted number, the value's text, or empty for null. */
	protected String formatValue(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Number) {
			// E.g. with NumberFormat.getPercentInstance in an English locale, 0.25 shows as "25%".
			return format.format(value);
		}
		// E.g. a String "n/a" shows as it is.
		return value.toString();
	}

}
