/*
 * Keeps row objects in a list and computes each cell on demand from the column's spec, caching
 * nothing. Row changes always replace the list rather than edit it, and each one fires a data
 * change so tables repaint. When sorting is on and the sort column's spec has an enabled sorter,
 * setRows and setSorting reorder the rows through that sorter; otherwise the rows keep their
 * order.
 */
package com.miretra.widgets.tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of row objects, with one {@link ColumnSpec} per column computing the
 * cell values from the row object. A sortable model keeps its rows sorted by one column.
 */
public class ListTableModel extends AbstractTableModel {

	/**
	 * One spec per model column, in column order.
	 */
	protected final List<ColumnSpec> columns = new ArrayList<ColumnSpec>();

	protected List<Object> rows = new ArrayList<Object>();

	private boolean sortable;

	/**
	 * -1 means no sort column; getColumnSpec then gives null and nothing is sorted.
	 */
	private int sortColumn = -1;

	public ListTableModel(boolean sortable) {
		this.sortable = sortable;
	}

	public void addColumn(ColumnSpec column) {
		columns.add(column);
		// A structure change makes a listening JTable rebuild its columns.
		fireTableStructureChanged();
	}

	public ColumnSpec getColumnSpec(int index) {
		// Null for an index outside the columns, which sortRows and sortBy rely on.
		return index >= 0 && index < columns.size() ? columns.get(index) : null;
	}

	/** Replaces the rows with the given list (copied), sorted when sorting is on. */
	public void setRows(List rows) {
		// Copied, so later changes to the caller's list do not reach the model; null gives no
		// rows.
		this.rows = rows == null ? new ArrayList<Object>() : new ArrayList<Object>(rows);
		sortRows();
		fireTableDataChanged();
	}

	public List getRows() {
		// A read-only view of the current list; after setRows or clear it still holds the old
		// rows.
		return Collections.unmodifiableList(rows);
	}

	public Object getRowAt(int row) {
		// Null outside the list, e.g. for -1.
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	/** Same as {@link #getRowAt(int)}. */
	public Object getRow(int row) {
		return getRowAt(row);
	}

	public int indexOf(Object row) {
		return rows.indexOf(row);
	}

	/** Number of row objects. */
	public int getListSize() {
		return rows.size();
	}

	/** Same as {@link #getListSize()}. */
	public int getItemCount() {
		return rows.size();
	}

	public void clear() {
		// Keeps the sort settings.
		rows = new ArrayList<Object>();
		fireTableDataChanged();
	}

	public boolean isSortable() {
		return sortable;
	}

	/** Turns sorting on or off, and sorts by the given column when on. */
	public void setSorting(boolean on, int column) {
		this.sortable = on;
		this.sortColumn = column;
		sortRows();
		// Fires even when nothing was reordered.
		fireTableDataChanged();
	}

	/** Sorts by the given column, ascending or not. */
	public void sortBy(boolean ascending, int column) {
		ColumnSpec spec = getColumnSpec(column);
		// The direction is set before sorting, so the new order already follows it; without a
		// sorter setSorting still runs.
		if (spec != null && spec.getSorter() != null) {
			spec.getSorter().setAscending(ascending);
		}
		setSorting(true, column);
	}

	public int getSortColumn() {
		return sortColumn;
	}

	private void sortRows() {
		ColumnSpec spec = getColumnSpec(sortColumn);
		// All four conditions must hold; otherwise the rows keep their current order.
		if (sortable && spec != null && spec.getSorter() != null && spec.getSorter().isEnabled()) {
			// The sorter's result is copied, so the model owns its list.
			rows = new ArrayList<Object>(spec.getSorter().sort(rows));
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(int column) {
		String header = columns.get(column).getHeader();
		// A null header shows as an empty column name.
		return header == null ? "" : header;
	}

	@Override
	public Class getColumnClass(int column) {
		Class c = columns.get(column).getValueClass();
		// Object.class when the spec gives no class, so the table uses its generic renderer.
		return c == null ? Object.class : c;
	}

	public Object getValueAt(int row, int column) {
		return columns.get(column).computeValue(rows.get(row));
	}

}
