package com.miretra.widgets.tables;

/**
 * {@link WidgetTable} whose row objects are read back by view row.
 */
public class ObjectTable extends WidgetTable {

	public ObjectTable(boolean highlight) {
		super(highlight);
	}

	public Object getRowObject(int row) {
		return getObjectAtRow(row);
	}

}
