/*
 * A Piccolo node tied to one cell and sized to the rectangle given at construction; the
 * coordinates are copied, so later changes to that rectangle do not move the node.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;

import edu.umd.cs.piccolo.PNode;

/**
 * The node that shows one cell of a diagram view, placed in the cell's bounds.
 */
public abstract class AbstractNodePlacer extends PNode implements ElementFigure {

	protected final Cell cell;

	protected AbstractNodePlacer(Cell cell, java.awt.Rectangle bounds) {
		this.cell = cell;
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	@Override
	public Cell getCell() {
		return cell;
	}
}
