/*
 * Base class for matrix cell renderers: a centred JLabel that subclasses fill per cell with
 * prepareLabel and return from getCellComponent. MatrixView stamps that component into the cell
 * and then calls paintDecoration on top of it.
 */
package com.miretra.widgets.matrix;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * Draws the cells of a {@link MatrixView}: the label it gives for a cell is painted into the cell's
 * bounds, then the decoration on top of it.
 */
public abstract class CellRenderer extends JLabel {

	protected CellRenderer() {
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}

	/** The component painted for the (non-empty) cell value. */
	public abstract Component getCellComponent(MatrixView comp, Object value, boolean selected);

	/** Draws over the painted cell (icons, marks) within rect. */
	public abstract void paintDecoration(MatrixView comp, Object value, boolean selected, Graphics2D g, Rectangle rect);

	/**
	 * Sets the label to the text in the view's plain cell font and colours; a selected cell shows
	 * the selection colours.
	 */
	protected void prepareLabel(MatrixView comp, String text, boolean selected) {
		setText(text);
		setFont(comp.getCellFont(false));
		// The background is always the selection colour, but it only shows while the label is
		// opaque, that is, for a selected cell.
		setOpaque(selected);
		setBackground(comp.getSelectionBackground());
		setForeground(selected ? comp.getSelectionForeground() : comp.getForeground());
	}
}
