/*
 * An immutable row and column pair with value equality, usable as a map key and in selection
 * comparisons.
 */
package com.miretra.widgets.matrix;

/**
 * A cell of a matrix: its row and column.
 */
public final class CellPosition {

	public final int row;

	public final int column;

	public CellPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CellPosition && ((CellPosition) o).row == row && ((CellPosition) o).column == column;
	}

	@Override
	public int hashCode() {
		// For example, (1, 2) hashes to 33; unequal cells may share a hash, as (0, 33) does.
		return row * 31 + column;
	}

	@Override
	public String toString() {
		return "(" + row + ", " + column + ")";
	}
}
