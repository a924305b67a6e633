/*
 * Stateless entry point that passes model, root and settings straight to ViewFactory.createView
 * and returns its view unchanged.
 */
package com.miretra.foundation.restructuring.builder;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the view of a model for a language's view root, with the project's actions replayed on it.
 */
public final class HiViewBuilder {

	/**
	 * The private constructor leaves the static build method as the only way in.
	 */
	private HiViewBuilder() {
	}

	public static HiViewContext build(XbSettings model, ViewRoot root, ModelSettings settings) {
		return ViewFactory.createView(model, root, settings);
	}
}
