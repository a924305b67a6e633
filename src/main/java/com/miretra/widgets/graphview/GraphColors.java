/*
 * Exposes the shared palette arrays under several names. Every colour array field here refers to
 * the same array object as WidgetColors.Palette.COLORS or MUTED, so a change made through one name
 * is seen through all of them.
 */
package com.miretra.widgets.graphview;

import com.miretra.widgets.WidgetColors;

import java.awt.Color;

/**
 * Colours of the graph views: the shared palette under the names the views use.
 */
public final class GraphColors {

	private GraphColors() {
	}

	public static final Color[] COLORS = WidgetColors.Palette.COLORS;

	public static final Color[] colors = COLORS;

	public static final Color[] PALETTE = COLORS;

	public static final Color[] HIGHLIGHT_COLORS = COLORS;

	public static final Color[] muted = WidgetColors.Palette.MUTED;

	/** Colour of highlighted items. */
	public static final Color highlight = COLORS[0];

	public static Color getColor(int index, boolean muted) {
		return WidgetColors.Palette.getColor(index, muted);
	}

}
