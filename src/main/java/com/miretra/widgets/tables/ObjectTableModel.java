/*
 * A ListTableModel that hands rows back in two ways: getRow passes them through FactItem.itemOf,
 * getObjectAt returns them as stored.
 */
package com.miretra.widgets.tables;

import com.miretra.foundation.model.FactItem;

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

	/**
	 * The row object read back as a view item: a graph fact that is none itself (a dependency) is
	 * given as its {@link FactItem}, any other row as it is.
	 */
	@Override
	public Object getRow(int row) {
		// Outside the list getRowAt gives null, and that null is passed to FactItem.itemOf too.
		return FactItem.itemOf(getRowAt(row));
	}

	/** The row object as it was given (a dependency as itself). */
	public Object getObjectAt(int row) {
		// indexOf compares with the stored objects, so use this value, not getRow's, to find the
		// row again.
		return getRowAt(row);
	}

	/** Turns sorting on or off, keeping the sort column. */
	public void setSortingEnabled(boolean enabled) {
		// Keeps the current sort column.
		setSorting(enabled, getSortColumn());
	}

}
