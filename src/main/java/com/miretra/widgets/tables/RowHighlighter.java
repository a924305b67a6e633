/*
 * Tracks the row under the mouse and paints it with a highlight background. The constructor
 * registers this object for mouse and motion events and replaces the table's default renderers for
 * common classes with wrappers. Those wrappers read the shared row field each time a cell is
 * painted. setRow repaints only the old and new rows when that field changes.
 */
package com.miretra.widgets.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Highlights the table row under the mouse. It tracks the mouse over the table and wraps the
 * table's default renderers so that unselected cells of that row get a light background.
 */
public class RowHighlighter extends MouseAdapter {

	/** Background of the row under the mouse. */
	public static final Color HIGHLIGHT = new Color(232, 240, 255);

	/**
	 * Only columns whose class resolves to one of these default renderers get the highlight; a
	 * column with its own renderer is left as it is.
	 */
	private static final Class[] RENDERED_CLASSES = { Object.class, String.class, Number.class, Integer.class,
			Double.class, Boolean.class };

	private final JTable table;

	private int row = -1;

	public RowHighlighter(JTable table) {
		this.table = table;
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
		for (Class c : RENDERED_CLASSES) {
			// Wraps the renderers present at construction; a default renderer set for one of these
			// classes later replaces the wrapper.
			final TableCellRenderer base = table.getDefaultRenderer(c);
			if (base != null) {
				table.setDefaultRenderer(c, new TableCellRenderer() {
					public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
							boolean hasFocus, int r, int column) {
						Component comp = base.getTableCellRendererComponent(t, value, isSelected, hasFocus, r, column);
						// Selected cells keep the selection colour; unselected ones are set every
						// time, because the wrapped renderer component is reused for many cells.
						if (!isSelected) {
							comp.setBackground(r == row ? HIGHLIGHT : t.getBackground());
						}
						return comp;
					}
				});
			}
		}
	}

	/** The highlighted row, or -1. */
	public int getRow() {
		return row;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		setRow(table.rowAtPoint(e.getPoint()));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setRow(-1);
	}

	private void setRow(int newRow) {
		// Returning early avoids repainting on every mouse move within the same row.
		if (newRow == row) {
			return;
		}
		// Both rows are scheduled for repaint, the old one to clear its highlight and the new one
		// to draw it; rowAtPoint gives -1 off the rows.
		repaintRow(row);
		row = newRow;
		repaintRow(row);
	}

	private void repaintRow(int r) {
		// Skips -1 and a row index beyond a table that has shrunk.
		if (r >= 0 && r < table.getRowCount()) {
			Rectangle rect = table.getCellRect(r, 0, true);
			// Repaints the full width of the row, taking its y and height from the rectangle of
			// the row's first cell.
			table.repaint(0, rect.y, table.getWidth(), rect.height);
		}
	}

}
