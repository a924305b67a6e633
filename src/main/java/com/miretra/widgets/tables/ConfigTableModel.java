package com.miretra.widgets.tables;

/**
 * {@link ListTableModel} of configuration entries, read back by row.
 */
public class ConfigTableModel extends ListTableModel {

	public ConfigTableModel(boolean sortable) {
		super(sortable);
	}

	public Object getRow(int row) {
		return getRowAt(row);
	}

}
