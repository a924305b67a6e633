package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.metrics.MetricsBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the view of a model for a window: reusing the previous view where the root's factory
 * can, replaying the project's actions, and taking the transform's metrics before and after.
 */
public final class HiViewFactory {

	private HiViewFactory() {
	}

	/** requester is the window asking for the view; the view does not refer back to it. */
	public static HiViewContext build(XbSettings model, HiViewContext previous, ViewRoot root, ModelSettings settings,
			Object requester, ModelTransform transform, MetricsBuilder metrics) {
		HiViewContext view = ViewFactory.build(model, previous, root);
		if (transform != null && transform.getSourceMetrics() != null)
			transform.getSourceMetrics().take(view.root);
		ViewFactory.restructure(view, root, settings != null ? settings.getRestructureSystem() : null);
		if (transform != null && transform.getTargetMetrics() != null)
			transform.getTargetMetrics().take(view.root);
		if (metrics != null)
			metrics.build(view.root);
		return view;
	}
}
