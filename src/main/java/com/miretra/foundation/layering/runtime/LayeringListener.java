package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Model;

/**
 * Told when a layering runtime has checked its models again. It keeps count of the refreshes and
 * the model of the last one (null when all models were refreshed).
 */
public class LayeringListener {

	private int refreshCount = 0;
	private Model lastModel = null;

	public void runtimeRefreshed(LayeringRuntime runtime, Model model) {
		refreshCount++;
		lastModel = model;
	}

	public int getRefreshCount() {
		return refreshCount;
	}

	public Model getLastModel() {
		return lastModel;
	}
}
