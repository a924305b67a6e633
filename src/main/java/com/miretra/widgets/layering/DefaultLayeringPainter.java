/*
 * Wraps the base diagram painter and reads the options object on every call, so a change to the
 * options shows at the next repaint without a new painter.
 */
package com.miretra.widgets.layering;

import com.miretra.foundation.layering.Cell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The painter of a layering view, following its options: names only while labels are shown, the
 * selection only while it is highlighted, and faded colours while the view is dimmed.
 */
public class DefaultLayeringPainter extends DiagramPainter {

	private final LayeringOptions options;

	public DefaultLayeringPainter(LayeringOptions options) {
		this.options = options;
	}

	@Override
	public String getLabel(Cell cell) {
		// Empty text makes the base painter skip the label entirely.
		return options.isShowLabels() ? super.getLabel(cell) : "";
	}

	@Override
	public Color getBackground(Cell cell) {
		Color c = super.getBackground(cell);
		return options.isDimmed() ? fade(c) : c;
	}

	@Override
	public Color getForeground(Cell cell) {
		Color c = super.getForeground(cell);
		return options.isDimmed() ? fade(c) : c;
	}

	@Override
	public void paintCell(Graphics2D g, Cell cell, Rectangle r, boolean container,
			int headerHeight, boolean selected) {
		// While highlighting is off, every cell is painted as unselected.
		super.paintCell(g, cell, r, container, headerHeight, selected && options.isHighlightSelection());
	}

	private static Color fade(Color c) {
		// Moves each channel halfway to white, so (100, 0, 200) becomes (177, 127, 227); the
		// result is opaque.
		return new Color((c.getRed() + 255) / 2, (c.getGreen() + 255) / 2, (c.getBlue() + 255) / 2);
	}
}
