package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.CollabGraph;

/**
 * Supplies the graph shown for a model node.
 */
public interface GraphSource {

	/** The graph shown for the node. */
	CollabGraph getGraph(HiViewObject node);
}
