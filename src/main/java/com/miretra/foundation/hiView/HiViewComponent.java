/*
 * A dicer whose filter step is its dice step, so filtering a collaboration graph and dicing it
 * give the same result.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.xb.XBDicer;

/**
 * A component of a model context that slices the model (see {@link XBDicer}).
 */
public interface HiViewComponent extends XBDicer {

	/** The part of the graph this component covers: the graph diced to its level. */
	default CollabGraph filter(CollabGraph graph) {
		return dice(graph);
	}
}
