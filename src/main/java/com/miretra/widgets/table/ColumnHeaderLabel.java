/*
 * Renders a column header with this label's own text, icon and colour whatever the column's value,
 * copying only the table header's font and background each time it is drawn.
 */
package com.miretra.widgets.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A label used as a column header: it keeps its own text, colour and icon, and takes the table
 * header's look.
 */
public class ColumnHeaderLabel extends JLabel implements TableCellRenderer {

	public ColumnHeaderLabel() {
		setHorizontalAlignment(SwingConstants.CENTER);
		// The header cell border is read once, when the label is created.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	/**
	 * Value, selection and focus are ignored, so one label shows the same text in every column it
	 * renders.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Without a table or header the label keeps its last font and background.
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
			setBackground(table.getTableHeader().getBackground());
		}
		return this;
	}

}
