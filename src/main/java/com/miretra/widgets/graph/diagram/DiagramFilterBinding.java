package com.miretra.widgets.graph.diagram;

import com.miretra.seaview.browser.common.DisplayFilter;

/**
 * Keeps a diagram drawing only the nodes a display filter accepts: the diagram is laid out again
 * whenever the filter changes.
 */
public class DiagramFilterBinding {

	public DiagramFilterBinding(DisplayFilter filter, DiagramCanvas canvas) {
		if (filter != null) {
			canvas.setNodeFilter(filter::accepts);
			filter.addChangeListener(e -> canvas.setNodeFilter(filter::accepts));
		}
	}
}
