package com.miretra.foundation.restructuring.core;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.SourceModel;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the model of a source under a hierarchy, with the configuration's actions applied.
 */
public final class ModelBuilder {

	private ModelBuilder() {
	}

	public static HiModel build(SourceModel source, ViewRoot hierarchy, ModelSettings configuration) {
		return ViewFactory.createView(source, hierarchy, configuration).getModel();
	}
}
