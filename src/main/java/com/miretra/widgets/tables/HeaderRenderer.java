/*
 * Renders each header through the default renderer of the given header, then hands its label to
 * decorate together with the model column index.
 */
package com.miretra.widgets.tables;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A column header renderer that lets subclasses decorate the header's label (icon, text, tooltip)
 * for each column, on top of the header's own look.
 */
public class HeaderRenderer implements TableCellRenderer {

	private final TableCellRenderer base;

	public HeaderRenderer(JTableHeader header) {
		// Taken once; a default renderer set on the header later is not used.
		this.base = header.getDefaultRenderer();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (c instanceof JLabel) {
			JLabel label = (JLabel) c;
			// The icon is cleared on every call, so one set for an earlier column does not stay on
			// this one; decorate may set a new one.
			label.setIcon(null);
			// Converted to the model index so decorate sees the same column after the user
			// reorders columns; without a table the view index is used as is.
			decorate(label, value, table == null ? column : table.convertColumnIndexToModel(column));
		}
		return c;
	}

	/** Decorates the header label of the model column; the plain header by default. */
	protected void decorate(JLabel label, Object value, int column) {
		label.setText(value == null ? "" : value.toString());
	}

}
