/*
 * Returns only the keys of the view ViewFactory.createView builds. Callers get the codemap tree
 * after the settings' restructuring is replayed, or unrestructured when settings is null.
 */
package com.miretra.foundation.restructuring.model;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;

/**
 * Builds the restructured codemap tree (root keys) of a model under a hierarchy.
 */
public final class Counter {

	private Counter() {
	}

	public static DefaultKeys build(XbSettings model, ViewRoot hierarchy, ModelSettings settings) {
		return ViewFactory.createView(model, hierarchy, settings).getKeys();
	}
}
