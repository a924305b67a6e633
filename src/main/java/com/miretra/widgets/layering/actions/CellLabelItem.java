/*
 * An insertion point between cells that is drawn only while a drag hovers over it, as a 3-pixel
 * blue bar down the middle of the gap.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The gap between two neighbouring cells of a layer (or before the first or after the last, when
 * one of them is null); a cell dropped on it goes into the layer there.
 */
public class CellLabelItem extends DiagramItem {

	public final Cell first;
	public final Cell second;

	public CellLabelItem(Cell first, Cell second, Rectangle gap) {
		this.first = first;
		this.second = second;
		this.bounds = gap;
	}

	@Override
	public Object getElement() {
		// The item is its own element because a gap has no model object, so code that handles
		// elements may receive a CellLabelItem.
		return this;
	}

	@Override
	public void paint(Graphics2D g, DiagramModel model, boolean selected, boolean dropTarget) {
		if (!dropTarget) return;
		Rectangle r = bounds.getBounds();
		g.setColor(Color.BLUE);
		// The bar starts one pixel left of centre: for a gap at x 100 with width 10, it covers x
		// 104 to 106.
		g.fillRect(r.x + r.width / 2 - 1, r.y, 3, r.height);
	}

	@Override
	public String toString() {
		// A missing neighbour shows as empty text, so a gap before the first cell reads " | Core".
		return (first != null ? first.getDisplayName() : "") + " | " + (second != null ? second.getDisplayName() : "");
	}
}
