/*
 * Builds tab-separated text from a JTable's current view, with the header line first and rows in
 * view order, and places it on the system clipboard. Each cell comes from WidgetTable.getCellText
 * when the table is one and that call gives text, and otherwise from the cell value's toString.
 * Every name and cell then passes through clean, so no tab or line end breaks the grid.
 */
package com.miretra.widgets.clipboard;

import com.miretra.widgets.tables.WidgetTable;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JTable;

/**
 * Copies what a table shows to the system clipboard as text: a line of column names, then one line
 * per row in the table's order, with tab-separated cells. The cells of a {@link WidgetTable} are
 * copied as displayed.
 */
public class TableCopier {

	private final JTable table;

	private final String title;

	public TableCopier(JTable table, String title) {
		this.table = table;
		this.title = title;
	}

	/** The name of the copy, as shown to the user. */
	public String getTitle() {
		return title;
	}

	/** The text copied. */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		int columns = table.getColumnCount();
		for (int c = 0; c < columns; c++) {
			if (c > 0) {
				sb.append('\t');
			}
			sb.append(clean(table.getColumnName(c)));
		}
		sb.append('\n');
		for (int r = 0; r < table.getRowCount(); r++) {
			for (int c = 0; c < columns; c++) {
				if (c > 0) {
					sb.append('\t');
				}
				sb.append(clean(cellText(r, c)));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private String cellText(int row, int column) {
		if (table instanceof WidgetTable) {
			// getCellText takes model indices, so the view's row and column are converted first; a
			// sorted or reordered table still copies what is shown.
			String text = ((WidgetTable) table).getCellText(table.convertRowIndexToModel(row),
					table.convertColumnIndexToModel(column));
			if (text != null) {
				return text;
			}
		}
		// getValueAt takes view indices, so no conversion is needed here; a null value becomes an
		// empty cell.
		Object value = table.getValueAt(row, column);
		return value == null ? "" : value.toString();
	}

	/** Takes out what would break the layout of the text: tabs, line ends and HTML markup. */
	private static String clean(String s) {
		if (s == null) {
			return "";
		}
		if (s.startsWith("<html>")) {
			// Tags become spaces and the three entities are decoded. Example: "<html><b>a &amp;
			// b</b>" becomes "a & b" after trimming.
			s = s.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		}
		return s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').trim();
	}

	/** Puts the text on the system clipboard. */
	public void copy() {
		StringSelection selection = new StringSelection(getText());
		// The selection also serves as the clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}
}
