/*
 * Passes the bar colour, and optionally an overlay colour, straight to BarCellRenderer; with one
 * colour the overlay is its darker shade.
 */
package com.miretra.widgets.table;

import com.miretra.widgets.tables.BarCellRenderer;

import java.awt.Color;

/**
 * Draws a column's fractions as bars; subclasses may add a text.
 */
public class BarRenderer extends BarCellRenderer {

	public BarRenderer(Color barColor) {
		super(barColor);
	}

	public BarRenderer(Color barColor, Color overlayColor) {
		super(barColor, overlayColor);
	}

}
