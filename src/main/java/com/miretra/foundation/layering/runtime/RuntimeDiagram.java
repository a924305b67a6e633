/*
 * Read-only face of a diagram for display: its name, lock state and cell count, plus the
 * LayeringCommands through which its edits go.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringCommands;

/**
 * A diagram as a view shows it: its name, whether it is locked against changes, how many cells
 * it has, and the edit manager its edits run through.
 */
public interface RuntimeDiagram {

	String getName();

	boolean isLocked();

	/** The number of cells, nested ones included. */
	int getCellCount();

	LayeringCommands getEditManager();
}
