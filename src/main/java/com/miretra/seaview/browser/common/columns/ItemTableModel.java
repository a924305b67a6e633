/*
 * Column table model of items that keeps its sort direction here and applies it when a sort column
 * is set; getNode resolves a row object to its HiViewObject through HiViewResolver.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.ColumnTableModel;

/**
 * A sortable table of items, one per row, whose columns are column specs.
 */
public class ItemTableModel extends ColumnTableModel {

	private boolean descending = false;

	public ItemTableModel() {
		super(true);
	}

	/** Whether the next {@link #setSortColumn(int)} sorts from the highest value down. */
	public void setSortDescending(boolean descending) {
		this.descending = descending;
	}

	public void setSortColumn(int column) {
		// sortBy takes the ascending flag first, so descending true gives sortBy(false, column).
		// Changing the direction later has no effect until the column is set again.
		sortBy(!descending, column);
	}

	/** The item of the row, or null when the row holds no item. */
	public HiViewObject getNode(int row) {
		return HiViewResolver.resolve(getRowAt(row));
	}

	public Object getRowValue(int row) {
		return getRowAt(row);
	}
}
