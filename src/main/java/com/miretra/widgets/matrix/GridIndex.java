/*
 * Holds the items of a square matrix as indexed Column entries and the cell values in a
 * row-by-column array. The row and column counts are both the item count. Lookups go straight into
 * the arrays, so an index out of range throws.
 */
package com.miretra.widgets.matrix;

/**
 * The contents of a square matrix: the items on both axes in one order (column i and row i stand
 * for the same item) and the value of each cell, null where there is none.
 */
public class GridIndex {

	/** A matrix with no rows or columns. */
	public static final GridIndex EMPTY = new GridIndex(new Object[0], new Object[0][0]);

	/** The items, in the order of the rows and of the columns. */
	public final Column[] columns;

	private final Object[][] cells;

	/**
	 * @param items the items in axis order
	 * @param cells cells[row][column], as many rows and columns as items
	 */
	public GridIndex(Object[] items, Object[][] cells) {
		this.columns = new Column[items.length];
		for (int i = 0; i < items.length; i++)
			columns[i] = new Column(i, items[i]);
		// The array is kept as passed, not copied, and its size is not checked against the items.
		this.cells = cells;
	}

	public int getRowCount() {
		return columns.length;
	}

	public int getColumnCount() {
		return columns.length;
	}

	/** The item of row (and column) i. */
	public Object getItem(int i) {
		return columns[i].data;
	}

	/** The value of the cell, or null for an empty cell. */
	public Object getCell(int row, int column) {
		return cells[row][column];
	}

	/** The index of the item on the axes, or -1. */
	public int indexOf(Object item) {
		for (int i = 0; i < columns.length; i++)
			if (columns[i].data == item)
				return i;
		return -1;
	}

	/** One item of the axes. */
	public static final class Column {

		public final int index;

		/** The item the row and column stand for. */
		public final Object data;

		Column(int index, Object data) {
			this.index = index;
			this.data = data;
		}
	}
}
