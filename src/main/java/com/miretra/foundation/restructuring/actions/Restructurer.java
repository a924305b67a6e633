/*
 * Two ways to get a view for report collectors. createHiView hands everything to
 * ViewFactory.createView with the project settings. buildHiView starts from the bare view that
 * ViewFactory.build returns and replays only the chosen set's history on its codemap keys.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the views of the report collectors: with the project's actions, or with a chosen
 * transformation set.
 */
public final class Restructurer {

	private Restructurer() {
	}

	/** The view of the model under the root, with the project's enabled actions applied. */
	public static HiViewContext createHiView(XbSettings model, ViewRoot root, ModelSettings settings) {
		return ViewFactory.createView(model, root, settings);
	}

	/**
	 * The view of the model under the root with the set's actions applied, or untransformed
	 * without a set (the project's own actions are then left out too).
	 */
	public static HiViewContext buildHiView(XbSettings model, ViewRoot root, TransformationSet set, ModelSettings settings) {
		HiViewContext view = ViewFactory.build(model, root);
		// A null set means no history at all is replayed, so the view stays as built.
		if (set != null)
			set.getHistory().apply(view.getKeys(), null, null);
		return view;
	}
}
