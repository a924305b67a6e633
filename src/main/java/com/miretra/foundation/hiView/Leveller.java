/*
 * Ties a view to a RollupBuilder and, for each node asked, hands back the graph the builder slices
 * below that node.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.RollupBuilder;
import com.miretra.foundation.graph.Graph;

/**
 * Slices the graph below a node into the levels a levels window shows.
 */
public class Leveller {

	private final HiViewContext context;
	private final RollupBuilder slicer;

	public Leveller(HiViewContext context, RollupBuilder slicer) {
		this.context = context;
		this.slicer = slicer;
	}

	public HiViewContext getContext() {
		return context;
	}

	/** The graph of the dependencies below the node, sliced by the builder. */
	public Graph getGraph(HiViewObject node) {
		// Each call goes to the builder again; nothing is kept here between calls.
		return slicer.buildGraph(node);
	}
}
