/*
 * Passes straight to ViewFactory.createView. The view configuration is the root whose factory
 * builds the view and whose restructurable flag decides whether the settings' actions are
 * replayed.
 */
package com.miretra.foundation.restructuring.model;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the view of a model for a view configuration, with the project's actions applied.
 */
public final class ViewBuilder {

	private ViewBuilder() {
	}

	public static HiViewContext build(XbSettings model, ViewRoot viewConfig, ModelSettings settings) {
		return ViewFactory.createView(model, viewConfig, settings);
	}
}
