/*
 * A DiagramCell that also gives the cell's current name, handed to listeners as the cell to
 * rename.
 */
package com.miretra.widgets.layering.view;

import com.miretra.foundation.layering.Cell;

import java.awt.Rectangle;

/**
 * A cell of a diagram open to changes, which the user may rename in the view.
 */
public class EditableCell extends DiagramCell {

	public EditableCell(Cell cell, Rectangle bounds) {
		super(cell, bounds);
	}

	/** The name the cell has now, the one to be edited. */
	public String getName() {
		// The cast holds because the constructor only accepts a Cell.
		return ((Cell) getItem()).getName();
	}
}
