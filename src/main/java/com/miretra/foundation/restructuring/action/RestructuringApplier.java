/*
 * Builds a fresh view for the root through ViewFactory and hands it, with the restructure system
 * from the settings, to ViewFactory.restructure, whose result is returned; without settings that
 * system is null.
 */
package com.miretra.foundation.restructuring.action;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;
import com.miretra.util.progress.ProgressMonitor;

/**
 * Rebuilds a restructurable view after its model changed, and replays the actions of the given
 * settings on it (none without settings).
 */
public final class RestructuringApplier {

	private RestructuringApplier() {
	}

	/**
	 * previous is the view being replaced and definition the root's definition; the new view is
	 * built from the root. filter is the caller's view filter, which the new view does not take.
	 */
	public static HiViewContext apply(XbSettings model, HiViewContext previous, ViewRoot root, Object definition,
			ModelSettings settings, Object filter, ProgressMonitor monitor) {
		// The model and root alone decide the built view; settings only choose what restructure
		// replays.
		HiViewContext view = ViewFactory.build(model, root);
		return ViewFactory.restructure(view, root, settings != null ? settings.getRestructureSystem() : null);
	}
}
