/*
 * Reacts to layering events by asking the system of the event's model to recalculate. It does so
 * only for events that were applied and that ask for a recalculation, and ignores events without a
 * model or a system.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Keeps the checks of a layering system current: once an event that changed one of its diagrams
 * has been applied and asks for a recalculation, the system's runtime layerings are made and
 * checked again.
 */
public class DefaultLayeringListener implements LayeringListener {

	@java.lang.Override
	public void onChange(LayeringEvent event) {
		if (!event.isApplied() || !event.requiresRecalc()) return;
		LayeringModel model = event.getModel();
		if (model != null && model.getSystem() != null) model.getSystem().recalculate();
	}
}
