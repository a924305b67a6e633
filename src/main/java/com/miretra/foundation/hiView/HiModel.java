/*
 * A view context made either from settings and an owner, or by taking over the top-level nodes of
 * a view already built.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XbSettings;

import java.util.ArrayList;

/**
 * A hierarchical model built for reports: a view tree over a model.
 */
public class HiModel extends HiViewContext {

	public HiModel(XbSettings model, Object owner) {
		// Only an owner that is a ViewFactory becomes the factory, and the view root stays null.
		super(model, owner instanceof ViewFactory ? (ViewFactory) owner : null, null);
	}

	/**
	 * The collaboration graph of this view's entities, kept to the dependencies the filter accepts,
	 * each weighing the references it rolls up (made again when rebuild is set).
	 */
	public com.miretra.foundation.graph.Graph buildGraph(DependencyFilter filter, boolean rebuild) {
		// The cast holds because getGraph caches what entityGraph builds, which is a Graph.
		return (com.miretra.foundation.graph.Graph) getGraph(filter, rebuild);
	}

	/** Takes over the tree of a freshly built view, with its model and definition. */
	public HiModel(HiViewContext view) {
		super(view.settings, view.factory, view.viewRoot);
		// Iterates over a copy, because addChild detaches each node from the other view's root.
		for (HiViewObject top : new ArrayList<HiViewObject>(view.root.getChildren())) {
			root.addChild(top);
		}
	}
}
