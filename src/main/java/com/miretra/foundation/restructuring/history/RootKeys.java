/*
 * Builds a model's codemap tree without restructuring. The builder creates a fresh view with no
 * previous view to reuse, under a progress job named after the builder. The tree's keys are
 * prepared before they are returned, so a caller can replay a stored history on them directly.
 */
package com.miretra.foundation.restructuring.history;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewBuilder;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.xb.XbModel;
import com.miretra.seaview.ModelSettings;
import com.miretra.util.progress.SimpleProgressJob;

/**
 * Builds the root keys (the codemap tree of a model) that a stored history is replayed on.
 */
public final class RootKeys {

	private RootKeys() {
	}

	/**
	 * The codemap of the model as the builder makes it, with the builder's own options; the
	 * project's settings are not replayed on it, as the caller replays the stored history itself.
	 */
	public static DefaultKeys createRootKey(XbModel model, ViewBuilder codemapBuilder, ModelSettings settings) {
		HiView view = codemapBuilder.create(model, null, new SimpleProgressJob("Build " + codemapBuilder.getName(), false, true), null);
		DefaultKeys keys = view.getKeys();
		keys.prepare();
		return keys;
	}
}
