/*
 * Pairs a cell with a mutable size that callers add to in place while they build a total.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Cell;

/**
 * A running total of size for one cell.
 */
public class CellLoad {

	public final Cell cell;
	public int size;

	public CellLoad(Cell cell, int size) {
		this.cell = cell;
		this.size = size;
	}
}
