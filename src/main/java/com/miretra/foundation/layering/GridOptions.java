/*
 * Derives a grid's editing options from the lock state of the model the grid belongs to.
 */
package com.miretra.foundation.layering;

/**
 * The editing options of a grid, read from the diagram that holds it.
 */
public final class GridOptions {

	private final Grid grid;

	GridOptions(Grid grid) {
		this.grid = grid;
	}

	/**
	 * Whether structural changes (moving cells to another parent) are locked: they are while the
	 * diagram is locked.
	 */
	public boolean isStructureLocked() {
		LayeringModel m = grid.getModel();
		// A grid with no model is never structure locked.
		return m != null && m.isLocked();
	}
}
