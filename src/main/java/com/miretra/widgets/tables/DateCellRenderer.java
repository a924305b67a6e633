/*
 * Renders Date values and Long millisecond times through one DateFormat, and anything else as
 * text.
 */
package com.miretra.widgets.tables;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows dates (or times in milliseconds) in a date format.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

	private final DateFormat format;

	public DateCellRenderer(DateFormat format) {
		this.format = format;
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof Date) {
			setText(format.format((Date) value));
		} else if (value instanceof Long) {
			// A Long is read as milliseconds since the epoch; other number types, such as Integer,
			// fall through to their plain text.
			setText(format.format(new Date(((Long) value).longValue())));
		} else {
			// Null gives an empty cell.
			setText(value == null ? "" : value.toString());
		}
	}

}
