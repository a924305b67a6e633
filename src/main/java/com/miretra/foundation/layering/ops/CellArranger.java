/*
 * Walks a model's grid, removing each layer that has no cells and noting the grid in a shared list
 * of changed grids. When asked, it does the same in the child grid of every cell with children, to
 * any depth.
 */
package com.miretra.foundation.layering.ops;

import java.util.Iterator;
import java.util.List;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Tidies the layers of a model after cells were moved about.
 */
final class CellArranger {

	private CellArranger() {
	}

	/**
	 * Drops the layers left without cells, in the model's own grid and, when <code>nested</code>,
	 * in the grids nested in its cells. Each grid that lost a layer is added to <code>changed</code>.
	 */
	static void arrange(LayeringModel model, boolean nested, List changed) {
		if (model != null) arrangeGrid(model, nested, changed);
	}

	private static void arrangeGrid(Grid grid, boolean nested, List changed) {
		boolean removed = false;
		// Runs from the last layer to the first so that a removal does not shift the indices still
		// to be visited: with layers 0 to 2 and layer 1 empty, removing layer 1 leaves layer 0
		// where it was.
		for (int r = grid.getLayerCount() - 1; r >= 0; r--) {
			if (grid.getLayer(r).getCellCount() == 0) {
				grid.removeLayer(grid.getLayer(r));
				removed = true;
			}
		}
		// A grid is listed at most once, however many layers it lost.
		if (removed && !changed.contains(grid)) changed.add(grid);
		if (nested) {
			for (Iterator i = grid.getCells(false).iterator(); i.hasNext();) {
				Cell c = (Cell) i.next();
				// The recursion passes nested as true, so every deeper level is tidied as well.
				if (c.hasChildren()) arrangeGrid(c.getChildGrid(), true, changed);
			}
		}
	}
}
