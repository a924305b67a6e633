/*
 * Passes the sortable flag straight to ListTableModel and adds nothing more.
 */
package com.miretra.widgets.tables;

/**
 * {@link ListTableModel} of a {@link WidgetTable}.
 */
public class WidgetTableModel extends ListTableModel {

	public WidgetTableModel(boolean sortable) {
		super(sortable);
	}

}
