/*
 * Adds a header tooltip setter and a sort-value hook to Column; rows sort on getSortValue of their
 * cell value, and columns that are not sortable give no key.
 */
package com.miretra.widgets.table;

/**
 * A {@link Column} that names its header tooltip and its sort value: rows are sorted on
 * {@link #getSortValue(Object)} of their cell value.
 */
public abstract class ColumnSpec extends Column {

	/** Sets the tooltip of the column header. */
	public void setToolTip(String tip) {
		// The same property as setDescription and setHeaderToolTip.
		setTooltipText(tip);
	}

	/** The value rows are sorted on, for a cell value; by default the value when comparable. */
	public Comparable getSortValue(Object value) {
		// E.g. a String cell sorts as itself, while a value that is not Comparable gives null.
		return value instanceof Comparable ? (Comparable) value : null;
	}

	@Override
	public Comparable getSortKey(Object row) {
		if (!getOptions().isSortable()) {
			return null;
		}
		// Replaces Column's sort key, so the base class's key is never used here.
		return getSortValue(getValue(row));
	}
}
