package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.CollabGraph;

/**
 * Slices a view into a graph at one level (packages, classes...).
 */
public interface HiViewDicer {

	/** The name of the slicing. */
	String getName();

	/** The graph of the view at this dicer's level. */
	CollabGraph getGraph(HiViewContext context);
}
