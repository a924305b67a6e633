/*
 * Renders a number, or an array of numbers, as bars filling part of the cell width.
 * getTableCellRendererComponent stores the fractions for the cell, and paintComponent draws them
 * over the normal cell background, each clamped to 0..1. The first fraction uses the bar colour
 * and every later one the overlay colour, all from the same left edge, so an earlier bar shows
 * only where it is longer than the ones drawn after it.
 */
package com.miretra.widgets.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a fraction (0 to 1) as a horizontal bar across the cell. A pair of fractions (a Number
 * array) draws the second over the first in the second colour, e.g. a share of the size.
 */
public class BarCellRenderer extends DefaultTableCellRenderer {

	private final Color barColor;

	private final Color overlayColor;

	/**
	 * Set anew for every cell before painting, since one renderer paints all cells.
	 */
	private double[] fractions = new double[0];

	public BarCellRenderer(Color barColor) {
		// With one colour the overlay is its darker shade.
		this(barColor, barColor.darker());
	}

	public BarCellRenderer(Color barColor, Color overlayColor) {
		this.barColor = barColor;
		this.overlayColor = overlayColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passes null so the base renderer writes no value text; it still applies the selection
		// colours and focus border.
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		fractions = fractionsOf(value);
		setText(getText(value));
		setToolTipText(getText(value));
		return this;
	}

	/** The text for the value: none by default, the bars say it. */
	public String getText(Object value) {
		return "";
	}

	static double[] fractionsOf(Object value) {
		if (value instanceof Number) {
			return new double[] { ((Number) value).doubleValue() };
		}
		if (value instanceof Number[]) {
			Number[] n = (Number[]) value;
			double[] d = new double[n.length];
			for (int i = 0; i < n.length; i++) {
				// Null elements count as 0, e.g. {0.8, null} draws one bar at 80% and an empty
				// overlay.
				d[i] = n[i] == null ? 0 : n[i].doubleValue();
			}
			return d;
		}
		// Any other value, null included, draws no bars.
		return new double[0];
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Leaves 3 px above and below, with at least 2 px of height, and 2 px at each side; e.g. a
		// 104 px wide cell with 0.5 gets a 50 px bar.
		int h = Math.max(2, getHeight() - 6);
		int w = getWidth() - 4;
		for (int i = 0; i < fractions.length; i++) {
			double f = Math.max(0, Math.min(1, fractions[i]));
			g.setColor(i == 0 ? barColor : overlayColor);
			g.fillRect(2, 3, (int) Math.round(w * f), h);
		}
	}

}
