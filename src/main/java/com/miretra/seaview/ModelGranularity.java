/*
 * Combines two filters into one object that serves both roles: whether an edge is accepted is
 * decided by the dependency filter, and the graph of a node is taken from the level filter, each
 * unchanged.
 */
package com.miretra.seaview;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.HiViewFilter;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * The granularity a model is measured at: the dependencies its graphs are built from, and the
 * level whose biggest tangle it picks out of a node's graph.
 */
public class ModelGranularity implements DependencyFilter, HiViewFilter {

	/**
	 * Both delegates are fixed at construction and never checked; a null one fails only when its
	 * method is first called.
	 */
	private final DependencyFilter dependencies;

	private final HiViewFilter level;

	public ModelGranularity(DependencyFilter dependencies, HiViewFilter level) {
		this.dependencies = dependencies;
		this.level = level;
	}

	@Override
	public boolean accepts(Edge edge, int mode) {
		return dependencies.accepts(edge, mode);
	}

	@Override
	public HiGraph apply(HiViewObject node) {
		return level.apply(node);
	}
}
