/*
 * Adds getRowObject, which like getRowAt returns null for a row outside the list.
 */
package com.miretra.widgets.tables;

/**
 * {@link ListTableModel} of items, read back by row.
 */
public class ItemTableModel extends ListTableModel {

	public ItemTableModel(boolean sortable) {
		super(sortable);
	}

	public Object getRowObject(int row) {
		return getRowAt(row);
	}

}
