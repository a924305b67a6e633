/*
 * Paints a fixed 12 by 12 Swing icon: a downward-pointing solid triangle in a settable colour,
 * black by default.
 */
package com.miretra.widgets.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;

public class ColorTriangleIcon implements Serializable, Icon {
	private Color color;

	public ColorTriangleIcon() {
		this(Color.BLACK);
	}

	public ColorTriangleIcon(Color color) {
		setColor(color);
	}

	@Override
	public int getIconWidth() {
		return 12;
	}

	@Override
	public int getIconHeight() {
		return 12;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = 10;
		
		g.translate(x + 1, y + 4);
		g.setColor(color);
		
		// Row k spans x = k to w - 1 - k, so the five rows are 10, 8, 6, 4 and 2 pixels wide.
		g.drawLine(0, 0, w - 1, 0);
		g.drawLine(1, 1, 1 + (w - 3), 1);
		g.drawLine(2, 2, 2 + (w - 5), 2);
		g.drawLine(3, 3, 3 + (w - 7), 3);
		g.drawLine(4, 4, 4 + (w - 9), 4);

		g.translate(-x - 1, -y - 4);
	}
}
