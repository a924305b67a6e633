/*
 * Builds both arrow icons once per factory. Each one comes from the factory when the factory holds
 * a usable image; otherwise an 8-pixel red triangle is painted in memory. The two icons are fixed
 * at creation and shared through public fields.
 */
package com.miretra.widgets.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The small arrows a matrix cell carries to show which way its dependency points: along the row
 * (the row item uses an item placed before it) or along the column. They come from the icon
 * factory (row-arrow.gif, column-arrow.gif) and are drawn when it has no such image.
 */
public final class ArrowIcons {

	private static final int SIZE = 8;

	public final ImageIcon rowArrow;

	public final ImageIcon columnArrow;

	private ArrowIcons(ImageIcon rowArrow, ImageIcon columnArrow) {
		this.rowArrow = rowArrow;
		this.columnArrow = columnArrow;
	}

	public static ArrowIcons create(IconFactory icons) {
		return new ArrowIcons(load(icons, "row-arrow.gif", true), load(icons, "column-arrow.gif", false));
	}

	private static ImageIcon load(IconFactory icons, String name, boolean row) {
		// A null factory, or a name it does not know, falls through to the drawn arrow.
		IconDef def = icons != null ? icons.getIconDef(name) : null;
		ImageIcon icon = def != null ? def.getImageIcon(false) : null;
		// An icon that reports no width or height, as one whose image did not load does, counts as
		// missing.
		if (icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0)
			return icon;
		return new ImageIcon(draw(row));
	}

	/** A filled triangle pointing left (row) or up (column). */
	private static BufferedImage draw(boolean row) {
		// ARGB, so the pixels outside the triangle stay transparent.
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(new Color(200, 40, 40));
			Polygon p = new Polygon();
			if (row) {
				// Tip at the middle of the left edge, base along the right edge: with SIZE 8 the
				// points are (0,4), (7,0) and (7,7).
				p.addPoint(0, SIZE / 2);
				p.addPoint(SIZE - 1, 0);
				p.addPoint(SIZE - 1, SIZE - 1);
			} else {
				// Tip at the middle of the top edge, base along the bottom: (4,0), (0,7) and
				// (7,7).
				p.addPoint(SIZE / 2, 0);
				p.addPoint(0, SIZE - 1);
				p.addPoint(SIZE - 1, SIZE - 1);
			}
			g.fillPolygon(p);
		} finally {
			// Disposed in finally, so the graphics context is released even if painting throws.
			g.dispose();
		}
		return image;
	}
}
