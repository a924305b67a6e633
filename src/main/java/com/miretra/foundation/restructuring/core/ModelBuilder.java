/*
 * Turns a loaded source and a hierarchy into a HiModel: it passes the hierarchy's root field and
 * the configuration to ViewFactory.createView and wraps the resulting view.
 */
package com.miretra.foundation.restructuring.core;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.SourceModel;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the model of a source under a hierarchy, with the configuration's actions applied.
 */
public final class ModelBuilder {

	private ModelBuilder() {
	}

	/** The source is a loaded model (XbSettings, the one kind of source model). */
	public static HiModel build(SourceModel source, Hierarchy hierarchy, ModelSettings configuration) {
		// A source of any other SourceModel type fails the cast with ClassCastException.
		return new HiModel(ViewFactory.createView((XbSettings) source, hierarchy.root, configuration));
	}
}
