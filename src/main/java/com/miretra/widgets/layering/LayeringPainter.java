package com.miretra.widgets.layering;

import com.miretra.foundation.layering.Cell;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints the cells of a layering view.
 */
public interface LayeringPainter {

	/**
	 * Paints a cell in its bounds; a container shows its name in a header band of the given height
	 * above its content.
	 */
	void paintCell(Graphics2D g, Cell cell, Rectangle r, boolean container, int headerHeight,
			boolean selected);
}
