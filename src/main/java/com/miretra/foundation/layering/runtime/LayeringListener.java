/*
 * Tracks the refreshes of a layering runtime and the structural changes made since the last one.
 * runtimeRefreshed adds to the refresh count, stores the model and zeroes the pending changes.
 * onChange adds one for each applied structural event, so getUncheckedChanges gives the backlog
 * between refreshes.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.Model;

/**
 * Told when a layering runtime has checked its models again. It keeps count of the refreshes and
 * the model of the last one (null when all models were refreshed). As a listener of a layering
 * system it also counts the applied changes to diagrams that no refresh has checked yet.
 */
public class LayeringListener implements com.miretra.foundation.layering.LayeringListener {

	private int refreshCount = 0;
	private Model lastModel = null;
	private int uncheckedChanges = 0;

	public void runtimeRefreshed(LayeringRuntime runtime, Model model) {
		refreshCount++;
		lastModel = model;
		uncheckedChanges = 0;
	}

	@java.lang.Override
	public void onChange(LayeringEvent event) {
		// Events that were not applied, or are not structural, leave the count unchanged.
		if (event.isApplied() && event.isStructural()) uncheckedChanges++;
	}

	public int getRefreshCount() {
		return refreshCount;
	}

	public Model getLastModel() {
		return lastModel;
	}

	/**
	 * The number of applied changes to diagrams since the last refresh.
	 */
	public int getUncheckedChanges() {
		return uncheckedChanges;
	}
}
