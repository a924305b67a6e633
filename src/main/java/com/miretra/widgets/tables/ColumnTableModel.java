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

}
