/*
 * Attaches the display filter's handler to the diagram's Piccolo canvas on construction; a null
 * filter leaves the canvas untouched.
 */
package com.miretra.widgets.graph.diagram;

import com.miretra.seaview.browser.common.DisplayFilter;

/**
 * Attaches the mouse handler of a graph windowlet to the canvas of its diagram, so that the
 * windowlet's popup menus open over the diagram.
 */
public class DiagramFilterBinding {

	public DiagramFilterBinding(DisplayFilter filter, DiagramCanvas canvas) {
		if (filter != null)
			filter.attachTo(canvas.getCanvas());
	}
}
