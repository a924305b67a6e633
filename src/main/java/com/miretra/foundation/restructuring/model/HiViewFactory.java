/*
 * Same delegation as the engine's ModelBuilder: ViewFactory.createView builds the view under the
 * root and replays the settings' restructuring, which is skipped for null settings.
 */
package com.miretra.foundation.restructuring.model;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds a model's view with the project's actions applied (the summary and offender publishers' entry).
 */
public final class HiViewFactory {

	private HiViewFactory() {
	}

	public static HiViewContext create(XbSettings model, ViewRoot root, ModelSettings settings) {
		return com.miretra.foundation.restructuring.engine.ViewFactory.createView(model, root, settings);
	}
}
