/*
 * Holds a view and the top level that GraphViewBase.createState built for it. Both are fixed at
 * construction, and deeper levels are built by the level nodes when first asked for.
 */
package com.miretra.foundation.model;

/**
 * What a graph view shows at one moment: the view it belongs to and the top level of its
 * hierarchy.
 */
public class ViewState {

	private final GraphViewBase view;
	private final GraphLevel root;

	public ViewState(GraphViewBase view, GraphLevel root) {
		this.view = view;
		this.root = root;
	}

	public final GraphViewBase getView() {
		return this.view;
	}

	public final GraphLevel getRoot() {
		return this.root;
	}
}
