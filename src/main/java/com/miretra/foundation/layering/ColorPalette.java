/*
 * Maps cell colour indexes to pale HSB colours, wrapping any int index into the palette's range.
 */
package com.miretra.foundation.layering;

import java.awt.Color;

/**
 * A fixed palette of light colours for cells, indexed from 1; indexes beyond the palette wrap.
 */
public final class ColorPalette {

	/** Number of colours in the palette. */
	public static final int SIZE = 50;

	private ColorPalette() {
	}

	/**
	 * Gets the colour at the given index (1 to {@link #SIZE}; others wrap round). Colours are
	 * spread round the hue circle in pale tones so black text stays readable.
	 */
	public static Color getColor(int index) {
		// Index 1 gives 0, index 51 wraps round to 0 again, and index 0 wraps to 49.
		int i = Math.floorMod(index - 1, SIZE);
		float hue = (i * 0.618034f) % 1f;
		// Saturation cycles through 0.25, 0.40 and 0.55 with i; for example, i = 4 gives 0.40.
		float saturation = 0.25f + 0.15f * (i % 3);
		return Color.getHSBColor(hue, saturation, 0.95f);
	}
}
