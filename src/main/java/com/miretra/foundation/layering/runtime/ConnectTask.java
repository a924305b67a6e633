/*
 * Checks whether a cell can be connected and, if it can, adds a new layer to the target grid and
 * inserts the cell at index 0 of that layer. The constructor used decides the target: the parent
 * cell's child grid or the layering itself. run only calls execute, so the task can go wherever a
 * Runnable is taken.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Grid;

/**
 * Places a new cell in the grid of a parent cell, or in a layering's own grid, in a new layer at
 * the bottom.
 */
public class ConnectTask implements Runnable {

	private final LayoutCell cell;
	private final LayoutCell parent;
	private final RuntimeLayering layering;
	/**
	 * A conflict given at construction; when it is non-null it wins over every check in
	 * getConflict.
	 */
	private final String conflict;

	public ConnectTask(LayoutCell cell, LayoutCell parent, String conflict) {
		this.cell = cell;
		this.parent = parent;
		this.layering = null;
		this.conflict = conflict;
	}

	public ConnectTask(LayoutCell cell, RuntimeLayering layering, String conflict) {
		this.cell = cell;
		this.parent = null;
		this.layering = layering;
		this.conflict = conflict;
	}

	/**
	 * Why the cell cannot be connected, or null when it can.
	 */
	public String getConflict() {
		if (conflict != null) return conflict;
		if (cell == null) return "No cell to connect";
		if (cell.isConnected()) return "Cell already connected";
		if (parent == cell) return "Cell cannot hold itself";
		if (parent == null && layering == null) return "Nowhere to connect the cell";
		return null;
	}

	/**
	 * Connects the cell, unless there is a conflict.
	 */
	public void execute() {
		// Checks run again at execution, so a cell that became connected after the task was made
		// is left as it is.
		if (getConflict() != null) return;
		Grid grid = parent != null ? parent.createChildGrid() : layering;
		grid.addLayer().insertCell(0, cell);
	}

	@java.lang.Override
	public void run() {
		execute();
	}
}
