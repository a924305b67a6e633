package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * Summarizes dependencies for display.
 */
public interface EdgeSummarizer {

	/** A one-line summary of the edge (its kinds and weight). */
	String summarize(Edge edge);
}
