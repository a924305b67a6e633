/*
 * Draws one diagram cell at a time onto a given graphics context: fill, then border, then a
 * centred label clipped to the cell or to its header band. Subclasses change the look by
 * overriding getLabel, getBackground and getForeground, which paintCell calls instead of reading
 * the cell directly.
 */
package com.miretra.widgets.layering;

import com.miretra.foundation.layering.Cell;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * Paints the cells of a layering diagram: each cell a box in its colour with its name, a container
 * cell with its name in a header band above its content. Cells in violation get a red border, the
 * selected cell a thick one. When exporting (an image for a report) the selection is not shown.
 */
public class DiagramPainter implements LayeringPainter {

	/** Border of cells in violation. */
	public static final Color VIOLATION = new Color(200, 0, 0);

	private static final Color BORDER = new Color(90, 90, 90);

	/**
	 * While true, selected cells are drawn as if unselected.
	 */
	private boolean exporting = false;

	public void setExporting(boolean exporting) {
		this.exporting = exporting;
	}

	public boolean isExporting() {
		return exporting;
	}

	/** The text shown for a cell. */
	public String getLabel(Cell cell) {
		return cell.getDisplayName();
	}

	public Color getBackground(Cell cell) {
		return cell.getBackground(true);
	}

	public Color getForeground(Cell cell) {
		return cell.getForeground(true);
	}

	/**
	 * Paints a cell in its bounds. A container (an expanded cell showing its content) is filled
	 * lighter and has its name in a header band of the given height; a plain cell has its name
	 * centred.
	 */
	@Override
	public void paintCell(Graphics2D g, Cell cell, Rectangle r, boolean container, int headerHeight,
			boolean selected) {
		// Rounded cells use 12-pixel corner arcs; any other shape value draws the plain rectangle.
		Shape box = cell.getShape() == Cell.SHAPE_ROUNDED
				? new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, 12, 12) : r;
		Color fill = getBackground(cell);
		// Containers are blended two parts white to one part fill, so the cells inside them stand
		// out.
		g.setColor(container ? blend(fill, Color.WHITE) : fill);
		g.fill(box);
		boolean showSelection = selected && !exporting;
		// Stroke width is 3 for a shown selection, else 2 for a violation, else 1.
		g.setStroke(new BasicStroke(showSelection ? 3f : cell.isInViolation() ? 2f : 1f));
		// Colour uses a different priority than width: a selected cell in violation gets a thick
		// red border, not a blue one.
		g.setColor(cell.isInViolation() ? VIOLATION : showSelection ? Color.BLUE : BORDER);
		g.draw(box);
		// Resets the stroke so later drawing with this context is not thickened.
		g.setStroke(new BasicStroke(1f));

		String label = getLabel(cell);
		// With a null or empty label, painting ends once the box is drawn.
		if (label == null || label.isEmpty()) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		g.setColor(getForeground(cell));
		int textWidth = fm.stringWidth(label);
		// Centred, but never closer than 2 pixels to the left edge: a 50-pixel label in a 40-pixel
		// cell gives (40-50)/2 = -5, so it starts at r.x+2.
		int x = r.x + Math.max(2, (r.width - textWidth) / 2);
		int band = container ? headerHeight : r.height;
		// Centres the text in the band: with a band of 20, font height 14 and ascent 11, the
		// baseline is r.y + 3 + 11 = r.y + 14.
		int y = r.y + (band - fm.getHeight()) / 2 + fm.getAscent();
		Shape clip = g.getClip();
		// clipRect meets the existing clip, so a long label is cut at the cell or header edge; the
		// old clip is put back right after drawing.
		g.clipRect(r.x, r.y, r.width, band);
		g.drawString(label, x, y);
		g.setClip(clip);
	}

	private static Color blend(Color a, Color b) {
		// Weights b twice: blending (30, 60, 90) with white gives (180, 190, 200).
		return new Color((a.getRed() + b.getRed() * 2) / 3, (a.getGreen() + b.getGreen() * 2) / 3,
				(a.getBlue() + b.getBlue() * 2) / 3);
	}
}
