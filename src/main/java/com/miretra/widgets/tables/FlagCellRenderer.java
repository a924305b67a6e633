/*
 * Renders a flag centred in its cell.
 */
package com.miretra.widgets.tables;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a flag: a tick for true (or any other non-null, non-false value), nothing otherwise.
 */
public class FlagCellRenderer extends DefaultTableCellRenderer {

	public FlagCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	protected void setValue(Object value) {
		// Only null and Boolean.FALSE give a blank; any other value, even 0 or the string "false",
		// shows the tick.
		setText(value == null || Boolean.FALSE.equals(value) ? "" : "\u2713");
	}

}
