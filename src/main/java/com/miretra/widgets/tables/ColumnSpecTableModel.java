/*
 * Adds a count of the column specs, which always equals getColumnCount.
 */
package com.miretra.widgets.tables;

/**
 * {@link ListTableModel} whose column specs are counted and read back.
 */
public class ColumnSpecTableModel extends ListTableModel {

	public ColumnSpecTableModel(boolean sortable) {
		super(sortable);
	}

	public int getColumnSpecCount() {
		return columns.size();
	}

}
