/*
 * Renders each column header through the default renderer of the header given at construction,
 * then passes the label to formatLabel for per-column formatting.
 */
package com.miretra.widgets.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table header renderer that draws each header as the header's own renderer does, then lets
 * the subclass format the label of the column (e.g. its alignment).
 */
public abstract class LabelHeaderRenderer implements TableCellRenderer {

	private final TableCellRenderer base;

	public LabelHeaderRenderer(JTableHeader header) {
		// Taken once; a default renderer set on the header later is not used.
		this.base = header.getDefaultRenderer();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The base renderer runs first, so formatLabel works on a label that already has the
		// header's look and text.
		Component c = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Other components are returned unformatted. The default header renderer returns one label
		// for all columns, so formatLabel must set every property it touches for each column or a
		// value left from one header shows on the next.
		if (c instanceof JLabel) {
			formatLabel((JLabel) c, value, column);
		}
		return c;
	}

	/** Formats the label of the header of the given column (in view order). */
	protected abstract void formatLabel(JLabel label, Object value, int column);
}
