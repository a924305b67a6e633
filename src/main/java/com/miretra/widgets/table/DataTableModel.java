/*
 * Adds nothing to ObjectTableModel; the flag says whether rows are kept sorted.
 */
package com.miretra.widgets.table;

/**
 * {@link ObjectTableModel} of the data tables.
 */
public class DataTableModel extends ObjectTableModel {

	public DataTableModel(boolean sortable) {
		super(sortable);
	}

}
