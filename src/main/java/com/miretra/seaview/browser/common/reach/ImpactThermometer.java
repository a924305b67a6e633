/*
 * Draws a vertical bar whose red fill rises from the bottom to the share reached/total of its
 * height. setImpact stores the clamped numbers and repaints, and paintComponent reads them on
 * every paint.
 */
package com.miretra.seaview.browser.common.reach;

import com.miretra.seaview.browser.common.thermometer.ThermometerSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;


/**
 * A vertical gauge of the impact of the selected items: the share of all items that depend on
 * them, directly or not, filled from the bottom.
 */
public class ImpactThermometer extends ThermometerSource {

	private int reached;

	private int total;

	public ImpactThermometer() {
		setPreferredSize(new Dimension(12, 200));
		setBackground(Color.WHITE);
		setOpaque(true);
	}

	/** Shows that reached of the total items are impacted. */
	public void setImpact(int reached, int total) {
		// Clamped to 0..total so the fill never leaves the strip; e.g. setImpact(250, 200) keeps
		// 200, which gives a full bar.
		this.reached = Math.max(0, Math.min(reached, total));
		this.total = Math.max(0, total);
		setToolTipText(total == 0 ? null : "Impact: " + this.reached + " of " + this.total + " items");
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		if (total > 0) {
			// The share of the height, rounded: 30 of 120 items on a 200-pixel strip fill 50
			// pixels.
			int filled = (int) Math.round((double) h * reached / total);
			g.setColor(new Color(220, 60, 40));
			g.fillRect(1, h - filled, w - 2, filled);
		}
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, w - 1, h - 1);
	}
}
