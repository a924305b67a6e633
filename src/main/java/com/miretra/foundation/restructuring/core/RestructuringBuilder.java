/*
 * Gets a view for the server, either by reusing the caller's previous view or by building a bare
 * one, and then replays a Restructurer's history on it when one is given.
 */
package com.miretra.foundation.restructuring.core;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layout.ModelLayoutSettings;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the view of a model for the server, restructured by the given actions.
 */
public final class RestructuringBuilder {

	private RestructuringBuilder() {
	}

	/**
	 * Reuses the previous view when there is one, else builds it under the root; then, with a
	 * restructurer, replays its actions on the view. settings, filter and layout are the project's
	 * and are kept with the view by its caller.
	 */
	public static HiViewContext createView(XbSettings model, HiViewContext previous, ViewRoot root, ModelSettings settings,
			Object filter, Restructurer actions, ModelLayoutSettings layout) {
		// A previous view is used as it is, without rebuilding, so any actions replayed on it
		// before are still in it.
		HiViewContext view = previous != null ? previous : ViewFactory.build(model, root);
		// With no restructurer the view is returned untouched.
		return actions != null ? actions.applyTo(view) : view;
	}
}
