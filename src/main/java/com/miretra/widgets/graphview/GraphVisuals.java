/*
 * Holds one more name for the shared palette; COLORS is the same array object as
 * GraphColors.COLORS.
 */
package com.miretra.widgets.graphview;

import java.awt.Color;

/**
 * The colours the graph views draw with: the shared palette of {@link GraphColors}.
 */
public final class GraphVisuals {

	private GraphVisuals() {
	}

	public static final Color[] COLORS = GraphColors.COLORS;
}
