package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * Chooses the edges of a graph a measurement counts.
 */
public interface GraphFilter {

	/** Whether the edge passes the filter. */
	boolean accepts(Edge edge);
}
