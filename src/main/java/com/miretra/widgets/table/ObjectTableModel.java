/*
 * A ListTableModel that can stand a single message row in for its items and ties cell editing to
 * Column options. While a message is set the model reports one row and passes the message string
 * to each column as the row object, so columns must cope with a String row; any setRows call drops
 * the message. The item getters are other names for getRowAt, giving null outside the list.
 */
package com.miretra.widgets.table;

import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ListTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table model over a list of objects (items), one row each, with {@link Column}s giving the cell
 * values. Cells of editable columns are editable.
 */
public class ObjectTableModel extends ListTableModel {

	/**
	 * Non-null while the message row is shown.
	 */
	private String message;

	public ObjectTableModel(boolean sortable) {
		super(sortable);
	}

	public Object getItem(int row) {
		return getRowAt(row);
	}

	public Object getRow(int row) {
		return getRowAt(row);
	}

	public Object getRowObject(int row) {
		return getRowAt(row);
	}

	/**
	 * A copy, so changing it does not touch the model.
	 */
	public List getItems() {
		return new ArrayList(getRows());
	}

	public void setItems(List items) {
		setRows(items);
	}

	/**
	 * Shows a single row holding the message instead of items; the model then has no items.
	 * Setting rows removes the message.
	 */
	public void showMessage(String message) {
		this.message = message;
		// Calls the base setRows directly, because the override would clear the message just set.
		super.setRows(Collections.emptyList());
	}

	@Override
	public void setRows(List rows) {
		this.message = null;
		super.setRows(rows);
	}

	@Override
	public int getRowCount() {
		// E.g. showMessage("Searching...") on a model of five items gives a count of 1.
		return message != null ? 1 : super.getRowCount();
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The message string is the row object for every column, so each Column's getValue
		// receives it.
		return message != null ? getColumnSpec(column).computeValue(message) : super.getValueAt(row, column);
	}

	public void setSortable(boolean sortable) {
		// Keeps the current sort column.
		setSorting(sortable, getSortColumn());
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		ColumnSpec spec = getColumnSpec(column);
		// Specs that are not a Column, and Columns left with the default options, are read-only.
		return spec instanceof Column && ((Column) spec).isEditable();
	}

}
