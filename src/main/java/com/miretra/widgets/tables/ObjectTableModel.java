package com.miretra.widgets.tables;

/**
 * {@link ListTableModel} whose row objects are read back by index.
 */
public class ObjectTableModel extends ListTableModel {

	public ObjectTableModel(boolean sortable) {
		super(sortable);
	}

	/** Same as {@link #addColumn(ColumnSpec)}. */
	public void addColumnSpec(ColumnSpec column) {
		addColumn(column);
	}

	public Object getRow(int row) {
		return getRowAt(row);
	}

	/** Turns sorting on or off, keeping the sort column. */
	public void setSortingEnabled(boolean enabled) {
		setSorting(enabled, getSortColumn());
	}

}
