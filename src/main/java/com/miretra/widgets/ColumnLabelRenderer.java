/*
 * Swaps each non-null cell value for the Column's text before the default renderer draws it, so
 * selection and focus styling stay standard.
 */
package com.miretra.widgets;

import com.miretra.widgets.table.Column;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer showing the text that a {@link Column} gives for each cell value.
 */
public class ColumnLabelRenderer extends DefaultTableCellRenderer {

	private final Column column;

	public ColumnLabelRenderer(Column column) {
		this.column = column;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		// Null stays null, so the cell is blank and getText is never given null.
		return super.getTableCellRendererComponent(table, value == null ? null : column.getText(value), isSelected,
				hasFocus, row, col);
	}

}
