/*
 * Base of all diagram items: subclasses supply the element and the painting, while hit testing,
 * the layout mark and the default text come from the shared bounds and element.
 */
package com.miretra.widgets.layering.actions;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * One item shown by a diagram widget (a cell, a link, the gap between two cells, a text), in view
 * coordinates.
 */
public abstract class DiagramItem {

	/** Where the item is shown, or null before it is placed. */
	public Rectangle2D bounds = null;

	/**
	 * False until setLayoutMarked changes it.
	 */
	private boolean layoutMarked = false;

	/**
	 * The diagram element the item shows.
	 */
	public abstract Object getElement();

	/**
	 * The object of the model the item stands for: its element.
	 */
	public Object getModelObject() {
		return getElement();
	}

	/**
	 * Whether the item takes part in the next live layout step.
	 */
	public boolean isLayoutMarked() {
		return layoutMarked;
	}

	public void setLayoutMarked(boolean marked) {
		this.layoutMarked = marked;
	}

	/**
	 * Whether the point (in view coordinates) hits the item.
	 */
	public boolean contains(double x, double y) {
		// An item not yet placed has null bounds and is never hit.
		return bounds != null && bounds.contains(x, y);
	}

	/**
	 * Paints the item, marked when selected or when it is where a drag would drop.
	 */
	public abstract void paint(Graphics2D g, DiagramModel model, boolean selected, boolean dropTarget);

	@Override
	public String toString() {
		// String.valueOf turns a null element into "null" instead of throwing.
		return String.valueOf(getElement());
	}
}
