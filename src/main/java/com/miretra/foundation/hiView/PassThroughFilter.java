/*
 * Returns the node's graph as getGraph(true) gives it, dropping nothing.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.HiGraph;

/**
 * A filter that keeps every node.
 */
public class PassThroughFilter implements HiViewFilter {

	/** The whole collaboration graph of the node. */
	@Override
	public HiGraph apply(HiViewObject node) {
		return node.getGraph(true);
	}
}
