/*
 * Pairs a model cell with the bounds it had in the view when made; DiagramView builds one for each
 * double click or rename request and hands it to its listeners, and EditableCell extends it.
 */
package com.miretra.widgets.layering.view;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerItem;

import java.awt.Rectangle;

/**
 * A cell as a diagram view shows it: the item of the diagram and its place in the view.
 */
public class DiagramCell {

	private final Cell cell;

	private final Rectangle bounds;

	public DiagramCell(Cell cell, Rectangle bounds) {
		this.cell = cell;
		this.bounds = bounds;
	}

	/** The item of the diagram shown. */
	public LayerItem getItem() {
		return cell;
	}

	/** Where the cell lies in the diagram, or null when it is not shown. */
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public String toString() {
		return cell.getDisplayName();
	}
}
