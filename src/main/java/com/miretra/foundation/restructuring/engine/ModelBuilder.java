/*
 * Delegates straight to ViewFactory.createView, which builds the view under the root and replays
 * the settings' restructuring on it; a null settings gives an unrestructured view.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds a model's view with the project's actions applied (the metrics and key-measure publishers' entry).
 */
public final class ModelBuilder {

	private ModelBuilder() {
	}

	public static HiViewContext build(XbSettings model, ViewRoot root, ModelSettings settings) {
		return com.miretra.foundation.restructuring.engine.ViewFactory.createView(model, root, settings);
	}
}
