/*
 * A ListTableModel that can show a single message in place of its rows, with item getters that are
 * other names for getRowAt. setMessage empties the rows but keeps the message, while setRows drops
 * it. While the message is shown the model reports one row whose first cell is the message and
 * whose other cells are null.
 */
package com.miretra.widgets.tables;

import java.util.List;

/**
 * {@link ListTableModel} whose rows are also called items.
 */
public class ColumnTableModel extends ListTableModel {

	public ColumnTableModel(boolean sortable) {
		super(sortable);
	}

	/** Same as {@link #setRows(List)}. */
	public void setItems(List items) {
		setRows(items);
	}

	public Object getItem(int row) {
		return getRowAt(row);
	}

	public Object getItemAt(int row) {
		return getRowAt(row);
	}

	/** A message shown in place of the rows (e.g. "Connecting..."); the next rows replace it. */
	private String message;

	/** Empties the table and shows the message in its one row. */
	public void setMessage(String message) {
		this.message = message;
		// clear does not go through setRows, so the message survives it.
		clear();
	}

	@Override
	public void setRows(List rows) {
		message = null;
		super.setRows(rows);
	}

	/** The number of row objects, not counting a message row. */
	public int getObjectCount() {
		// With a message shown getRowCount is 1 but this is 0.
		return getListSize();
	}

	/** The row object at the row, or null for a message row. */
	public Object getObjectAt(int row) {
		return getRowAt(row);
	}

	@Override
	public int getRowCount() {
		// The message counts only while there are no rows.
		return message != null && rows.isEmpty() ? 1 : super.getRowCount();
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (message != null && rows.isEmpty())
			return column == 0 ? message : null;
		return super.getValueAt(row, column);
	}

}
