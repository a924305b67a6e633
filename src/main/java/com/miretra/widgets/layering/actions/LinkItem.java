/*
 * Stands for one dependency link as a straight segment, which is hit-tested within a few pixels
 * and painted with a dot at the target end.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The item of a dependency between two cells, drawn from the centre of the source to the centre
 * of the target; a cell dropped on it goes into a new layer between the two.
 */
public class LinkItem extends DiagramItem {

	public final Cell source;
	public final Cell target;
	private final Object link;
	private final Line2D line;

	public LinkItem(Object link, Cell source, Cell target, Rectangle2D from, Rectangle2D to) {
		this.link = link;
		this.source = source;
		this.target = target;
		// The segment runs from the bottom centre of the source bounds to the top centre of the
		// target bounds; for from (0,0,40,20) and to (10,60,40,20) it goes from (20,20) to
		// (30,60).
		this.line = new Line2D.Double(from.getCenterX(), from.getMaxY(), to.getCenterX(), to.getMinY());
		this.bounds = line.getBounds2D();
	}

	@Override
	public Object getElement() {
		return link;
	}

	@Override
	public boolean contains(double x, double y) {
		// A point counts as on the link when it lies within 3 pixels of the nearest point of the
		// segment, ends included.
		return line.ptSegDist(x, y) <= 3;
	}

	@Override
	public void paint(Graphics2D g, DiagramModel model, boolean selected, boolean dropTarget) {
		g.setColor(dropTarget ? Color.BLUE : selected ? Color.BLACK : Color.GRAY);
		g.setStroke(new BasicStroke(dropTarget || selected ? 2f : 1f));
		g.draw(line);
		g.fillOval((int) line.getX2() - 3, (int) line.getY2() - 3, 6, 6);
		g.setStroke(new BasicStroke(1f));
	}

	@Override
	public String toString() {
		return source.getDisplayName() + " -> " + target.getDisplayName();
	}
}
