/*
 * Turns a pair's dependency profile into a 16-pixel arrow icon. The profile's FORWARD and BACKWARD
 * bits decide which arrowheads are drawn on one shared horizontal line. The colour fixed by
 * forScheme is read by every arrow made from that instance.
 */
package com.miretra.widgets.icons;

import com.miretra.foundation.hiView.PairBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Arrow icons for a pair of items by the directions of the dependencies between them (its
 * profile): to the right for dependencies from the first to the second, to the left for the
 * reverse, both ways for both, drawn in the colour of a scheme.
 */
public class PairIcons {

	private final Color color;

	private PairIcons(Color color) {
		this.color = color;
	}

	/** The icons drawn in the scheme's colour (black for none). */
	public static PairIcons forScheme(Color scheme) {
		return new PairIcons(scheme == null ? Color.BLACK : scheme);
	}

	/** The arrow for the pair's dependencies; null for none. */
	public Icon iconFor(PairBase pair) {
		if (pair == null)
			return null;
		int profile = pair.getProfile();
		// The profile is a bit set: a pair with both bits gets a two-headed arrow, and one with
		// neither gets null instead of an empty icon.
		boolean forward = (profile & PairBase.FORWARD) != 0;
		boolean backward = (profile & PairBase.BACKWARD) != 0;
		// A new Arrow is made on each call; nothing is cached.
		return forward || backward ? new Arrow(forward, backward) : null;
	}

	/**
	 * An inner, non-static class, so painting uses the colour of the PairIcons that made it.
	 */
	private class Arrow implements Icon {

		private final boolean right, left;

		Arrow(boolean right, boolean left) {
			this.right = right;
			this.left = left;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			// The line sits 8 pixels down, the middle of the 16-pixel icon, and runs from x+2 to
			// x+13.
			int mid = y + 8;
			g.drawLine(x + 2, mid, x + 13, mid);
			if (right)
				g.fillPolygon(new int[] { x + 14, x + 10, x + 10 }, new int[] { mid, mid - 4, mid + 4 }, 3);
			if (left)
				g.fillPolygon(new int[] { x + 1, x + 5, x + 5 }, new int[] { mid, mid - 4, mid + 4 }, 3);
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 16;
		}
	}
}
