/*
 * Wraps the view that ViewFactory.createView builds from a loaded model, a view root and the
 * project settings into a HiModel; the class holds no state and cannot be instantiated.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbModel;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the model of a structure, with the configuration's actions applied.
 */
public final class HiModelFactory {

	private HiModelFactory() {
	}

	/** The model is a loaded one (XbSettings, the kind the model loaders give). */
	public static HiModel create(XbModel model, ViewRoot structure, ModelSettings config) {
		// A model that is not an XbSettings fails the cast with ClassCastException.
		return new HiModel(ViewFactory.createView((XbSettings) model, structure, config));
	}
}
