/*
 * Swing cell renderer that turns each cell value into its toString text, or an empty string for
 * null, before passing it to the default renderer. The column object given to the constructor is
 * only held here and returned by getColumn.
 */
package com.miretra.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a column as the text of their values; an empty cell for no value.
 */
public class ColumnRenderer extends DefaultTableCellRenderer {

	private final Object column;

	public ColumnRenderer(Object column) {
		this.column = column;
	}

	public Object getColumn() {
		return column;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		return super.getTableCellRendererComponent(table, value != null ? value.toString() : "", isSelected, hasFocus,
				row, col);
	}
}
