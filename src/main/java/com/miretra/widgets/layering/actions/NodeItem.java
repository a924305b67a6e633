/*
 * Draws a freely placed node as a 10-pixel square at its position. Once bounds are set, it uses
 * the inherited bounds for painting and hit testing instead.
 */
package com.miretra.widgets.layering.actions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * A node placed freely in the diagram (not in a layer) at a position, shown as a small box until
 * it has bounds of its own.
 */
public class NodeItem extends DiagramItem {

	/** A freely placed node: an element at a position. */
	public static class Node {
		public final Object element;
		private final Point2D.Double position;

		public Node(Object element, double x, double y) {
			this.element = element;
			this.position = new Point2D.Double(x, y);
		}

		public Point2D.Double getPosition() {
			return position;
		}
	}

	private final Node node;

	public NodeItem(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}

	@Override
	public Object getElement() {
		return node.element;
	}

	@Override
	public boolean contains(double x, double y) {
		if (bounds != null) return super.contains(x, y);
		// Tests the 10 by 10 square whose top-left corner is the position: for position (100,40),
		// the point (107,42) gives offsets 2 and 3, both within 5, so it hits.
		return Math.abs(x - node.getPosition().x - 5) <= 5 && Math.abs(y - node.getPosition().y - 5) <= 5;
	}

	@Override
	public void paint(Graphics2D g, DiagramModel model, boolean selected, boolean dropTarget) {
		g.setColor(selected ? Color.BLUE : Color.DARK_GRAY);
		if (bounds != null) g.draw(bounds);
		else g.drawRect((int) node.getPosition().x, (int) node.getPosition().y, 10, 10);
	}
}
