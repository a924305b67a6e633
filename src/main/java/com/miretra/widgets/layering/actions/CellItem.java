/*
 * A cell as a diagram item. Painting goes through the model's painter with the model's header
 * height, so the painter and options decide the look, and a blue frame is added around the cell
 * while it is the drop target.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The item of a cell, painted by the painter of the widget's UI factory.
 */
public class CellItem extends DiagramItem {

	public final Cell cell;
	private final boolean container;

	public CellItem(Cell cell, Rectangle bounds, boolean container) {
		this.cell = cell;
		this.bounds = bounds;
		this.container = container;
	}

	public Cell getCell() {
		return cell;
	}

	@Override
	public Object getElement() {
		return cell;
	}

	@Override
	public void paint(Graphics2D g, DiagramModel model, boolean selected, boolean dropTarget) {
		// Requires bounds to be set; getBounds turns them into a whole-pixel rectangle for the
		// painter.
		Rectangle r = bounds.getBounds();
		model.getPainter().paintCell(g, cell, r, container, model.getHeaderHeight(), selected);
		if (dropTarget) {
			g.setColor(Color.BLUE);
			g.setStroke(new BasicStroke(2f));
			// The frame sits 2 pixels outside the cell on every side, so the border the painter
			// drew stays visible.
			g.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
			// Resets the stroke so later drawing with this context is not thickened.
			g.setStroke(new BasicStroke(1f));
		}
	}

	@Override
	public String toString() {
		return cell.getDisplayName();
	}
}
