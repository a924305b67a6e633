package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the model of a structure, with the configuration's actions applied.
 */
public final class HiModelFactory {

	private HiModelFactory() {
	}

	public static HiModel create(XbSettings model, ViewRoot structure, ModelSettings config) {
		return new HiModel(ViewFactory.createView(model, structure, config));
	}
}
