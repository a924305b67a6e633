/*
 * Column table model created with true as the base constructor's argument, adding getRowObject as
 * a plain alias of getRowAt.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.widgets.tables.ColumnTableModel;

/**
 * A table of entities, one per row (the items a seeker found), shown in the columns added to it.
 */
public class EntityTableModel extends ColumnTableModel {

	public EntityTableModel() {
		super(true);
	}

	/** The entity of the row. */
	public Object getRowObject(int row) {
		return getRowAt(row);
	}
}
