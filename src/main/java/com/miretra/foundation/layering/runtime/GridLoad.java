/*
 * Pairs a grid with a running total and gives the grid a text key for grouping.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.CellFilter;
import com.miretra.foundation.layering.Grid;

/**
 * A running total (of sizes or weights) for one grid.
 */
public class GridLoad {

	public final Grid grid;
	public int total;

	public GridLoad(Grid grid, int total) {
		this.grid = grid;
		this.total = total;
	}

	/**
	 * A key naming the grid: the id of the cell holding it, or the title of its model.
	 */
	public String getKey() {
		// A grid that is a cell filter is keyed by its cell's id. Any other grid is keyed by its
		// model's title, or "none" when the grid or its model is missing, so two models with the
		// same title share one key.
		if (grid instanceof CellFilter) return "cell:" + ((CellFilter) grid).getCell().getId();
		return grid != null && grid.getModel() != null ? "model:" + grid.getModel().getTitle() : "none";
	}
}
