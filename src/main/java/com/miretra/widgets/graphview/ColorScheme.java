/*
 * Overwrites entries of the shared palette arrays in place from the options, so everything that
 * holds those arrays sees the new colours. Each colour that is set also replaces the muted entry
 * at the same index.
 */
package com.miretra.widgets.graphview;

import com.miretra.util.properties.Options;
import com.miretra.widgets.WidgetColors;

import java.awt.Color;

/**
 * The colour scheme of the graph views: the user's colour options ("color0", "color1", ... as
 * hex values such as "#0066CC") replace the palette colours of the same index, and their muted
 * versions follow.
 */
public final class ColorScheme {

	private ColorScheme() {
	}

	/** Applies the colours set in the options; colours not set or not readable stay as they are. */
	public static void load(Options options) {
		if (options == null)
			return;
		Color[] colors = WidgetColors.Palette.COLORS;
		// Only indexes the palette already has are read; option keys beyond its length are
		// ignored.
		for (int i = 0; i < colors.length; i++) {
			String value = options.getValue("color" + i);
			if (value == null || value.trim().isEmpty())
				continue;
			try {
				Color c = Color.decode(value.trim());
				colors[i] = c;
				// The muted colour lies three quarters of the way to white. A red of 0 becomes (0
				// + 765) / 4 = 191, and a red of 255 stays 255.
				WidgetColors.Palette.MUTED[i] = new Color((c.getRed() + 3 * 255) / 4, (c.getGreen() + 3 * 255) / 4, (c.getBlue() + 3 * 255) / 4);
			} catch (NumberFormatException e) {
				// an unreadable value keeps the default colour
			}
		}
	}

}
