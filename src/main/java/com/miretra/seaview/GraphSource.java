/*
 * Wraps one view, which may be null, and builds that view's dependency graph on request after
 * checking that the view shows the expected model.
 */
package com.miretra.seaview;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.View;
import com.miretra.foundation.xb.XbSettings;

/**
 * Where the dependency graph of one kind of view of a loaded model comes from: the view built for
 * that kind (none while it is not built).
 */
public final class GraphSource {

	private final HiViewContext view;

	public GraphSource(HiViewContext view) {
		this.view = view;
	}

	/**
	 * The graph of the entities of the view and the dependencies between them, kept once built
	 * unless rebuild is set; null while no view of this kind is built.
	 *
	 * @throws IllegalArgumentException when the view shows another model than the one given
	 */
	public CollabGraph buildGraph(XbSettings model, boolean rebuild) {
		// A null view stands for a view kind that has not been built, so there is no graph to
		// return.
		if (view == null) {
			return null;
		}
		// Models are compared by identity. A null model skips the check.
		if (model != null && model != view.getModel()) {
			throw new IllegalArgumentException("The view " + view.getName() + " does not show the given model");
		}
		// The null View argument and the rebuild flag are passed straight to the view.
		return view.buildGraph((View) null, rebuild);
	}
}
