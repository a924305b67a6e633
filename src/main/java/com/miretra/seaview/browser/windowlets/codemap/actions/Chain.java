/*
 * Holds one static, recursive walk over a cell's grid, row by row and cell by cell, that gathers
 * the bound nodes into a list supplied by the caller.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Row;

import java.util.List;

/**
 * Walks the chain of cells inside a group cell of the codemap for the items they stand for.
 */
final class Chain {

	private Chain() {
	}

	/**
	 * Appends to the list the nodes bound to the cells in the cell's grid, each only once. A cell
	 * bound to a node is taken as a whole; an unbound container is searched in turn.
	 */
	static void collectNodes(Cell cell, List list) {
		// A cell without a grid adds nothing, and this check also ends the recursion.
		if (!cell.hasGrid())
			return;
		Grid grid = cell.getGrid();
		for (int i = 0; i < grid.getRowCount(); i++) {
			Row row = grid.getRow(i);
			for (int j = 0; j < row.getCellCount(); j++) {
				Cell child = row.getCell(j);
				// The grid of a bound cell is never searched, even when that cell is a container.
				if (child.getBinding() != null && child.getBinding().getNode() != null) {
					// The contains check keeps each node once and keeps them in the order first
					// met, by row index and then by cell index, going depth-first into unbound
					// containers.
					if (!list.contains(child.getBinding().getNode()))
						list.add(child.getBinding().getNode());
				} else if (child.isContainer())
					collectNodes(child, list);
			}
		}
	}
}
