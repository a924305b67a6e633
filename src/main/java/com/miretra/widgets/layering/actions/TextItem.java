/*
 * Paints a fixed text in dark grey at the top-left of its bounds, and reports the text itself as
 * its element.
 */
package com.miretra.widgets.layering.actions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A text shown in the diagram, such as its title.
 */
public class TextItem extends DiagramItem {

	private final String text;
	private final int ascent;

	public TextItem(String text, Rectangle bounds, int ascent) {
		this.text = text;
		this.bounds = bounds;
		this.ascent = ascent;
	}

	@Override
	public Object getElement() {
		return text;
	}

	@Override
	public void paint(Graphics2D g, DiagramModel model, boolean selected, boolean dropTarget) {
		g.setColor(Color.DARK_GRAY);
		// drawString takes the baseline, so adding the ascent puts the top of the text at the top
		// of the bounds.
		g.drawString(text, (int) bounds.getX(), (int) bounds.getY() + ascent);
	}

	@Override
	public String toString() {
		return text;
	}
}
