/*
 * Adds nothing to ObjectTable; the flag only turns on highlighting of the row under the mouse.
 */
package com.miretra.widgets.table;

/**
 * {@link ObjectTable} showing a {@link DataTableModel}.
 */
public class DataTable extends ObjectTable {

	public DataTable(boolean highlight) {
		super(highlight);
	}

}
