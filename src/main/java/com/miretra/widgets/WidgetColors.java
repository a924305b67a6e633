/*
 * Holds a fixed six-colour palette in Palette and derives a lighter twin of each entry once, when
 * the class loads. getColor maps any integer index onto the palette.
 */
package com.miretra.widgets;

import java.awt.Color;

/**
 * Colours shared by the views: a palette of strong colours for highlights and marks, and muted
 * versions of them for backgrounds.
 */
public final class WidgetColors {

	private WidgetColors() {
	}

	/** The colour palette: strong colours and their muted versions. */
	public static final class Palette {

		/** Strong colours; 0 is the highlight colour (references, new items, MFS). */
		public static final Color[] COLORS = { new Color(0, 102, 204), new Color(204, 0, 0), new Color(0, 153, 51),
				new Color(204, 102, 0), new Color(102, 0, 153), new Color(0, 153, 153) };

		/** Light versions of the strong colours, in the same order. */
		public static final Color[] MUTED = new Color[COLORS.length];

		static {
			// Runs after both array initialisers, so MUTED already has one slot for each strong
			// colour.
			for (int i = 0; i < COLORS.length; i++) {
				Color c = COLORS[i];
				// Each channel moves three quarters of the way to white, using integer division:
				// (0,102,204) gives (191,216,242), and the result never exceeds 255.
				MUTED[i] = new Color((c.getRed() + 3 * 255) / 4, (c.getGreen() + 3 * 255) / 4, (c.getBlue() + 3 * 255) / 4);
			}
		}

		private Palette() {
		}

		/** The colour at the index (taken round the palette), strong or muted. */
		public static Color getColor(int index, boolean muted) {
			// floorMod keeps negative indexes in range: -1 maps to 5 and 7 maps to 1.
			int i = Math.floorMod(index, COLORS.length);
			return muted ? MUTED[i] : COLORS[i];
		}
	}

}
