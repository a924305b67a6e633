/*
 * Adds to the entity table model the accessors seekers use: column lookup by index, sorting and
 * clearing all delegate to the base table model, and one column may be marked as the expanding
 * one.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.widgets.tables.ColumnSpec;

/**
 * The columns and items of a seeker's result table. One column can be made the expanding one:
 * it takes the width the others leave.
 */
public class ColumnSet extends EntityTableModel {

	private ColumnSpec expandingColumn;

	public ColumnSpec getColumn(int index) {
		return getColumnSpec(index);
	}

	/**
	 * Lifts the column's width limit. The other columns keep theirs, so a resizing table hands the
	 * spare width to this one.
	 */
	public void setExpandingColumn(ColumnSpec column) {
		this.expandingColumn = column;
		// A null column clears the mark without touching any width limit, and a previously marked
		// column keeps its lifted maximum.
		if (column != null)
			column.setMaxWidth(Integer.MAX_VALUE);
	}

	public ColumnSpec getExpandingColumn() {
		return expandingColumn;
	}

	/** Turns sorting on or off, by the given column. */
	public void setSortOrder(boolean on, int column) {
		setSorting(on, column);
	}

	public void clearItems() {
		clear();
	}

}
