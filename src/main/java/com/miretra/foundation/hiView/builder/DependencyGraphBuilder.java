/*
 * Wraps a RollupGraphBuilder: build rolls the graph up afresh for the node it is given, and the
 * model passed to the constructor is only handed back by getModel.
 */
package com.miretra.foundation.hiView.builder;

import com.miretra.foundation.dependency.RollupGraphBuilder;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Builds the dependency graph among the children of a node.
 */
public class DependencyGraphBuilder {

	private final HiViewObject model;

	public DependencyGraphBuilder(HiViewObject model) {
		this.model = model;
	}

	/** The graph of the dependencies between the children of the node, rolled up from the entities below them. */
	public Graph build(HiViewObject node) {
		return new RollupGraphBuilder().buildGraph(node);
	}

	public HiViewObject getModel() {
		return model;
	}
}
