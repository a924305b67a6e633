package com.miretra.foundation.restructuring.history;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewBuilder;
import com.miretra.foundation.hiView.HiViewOptions;
import com.miretra.foundation.xb.XBModel;

/**
 * Builds the root keys (the codemap tree of a model) that a stored history is replayed on.
 */
public final class RootKeys {

	private RootKeys() {
	}

	public static DefaultKeys createRootKey(XBModel model, ViewBuilder codemapBuilder, HiViewOptions settings) {
		DefaultKeys keys = codemapBuilder.build(model, settings);
		keys.prepare();
		return keys;
	}
}
