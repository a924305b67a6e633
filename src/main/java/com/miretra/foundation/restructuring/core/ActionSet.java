/*
 * Wraps an OperationHistory so callers can read its version, count and actions by index, and
 * replay it on either a HiModel or a HiViewContext. Both apply overloads pass the target's codemap
 * keys and the monitor to OperationHistory.apply, which does the replay.
 */
package com.miretra.foundation.restructuring.core;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.metrics.MetricsContext;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.util.progress.ProgressMonitor;

/**
 * The stored actions of a restructuring, replayed on a built model. Actions whose items are gone
 * are reported and left unapplied.
 */
public class ActionSet {

	private final OperationHistory history;

	public ActionSet(OperationHistory history) {
		this.history = history;
	}

	/**
	 * The version is read from the history each time and is not stored here, so it follows the
	 * history.
	 */
	public int getVersion() {
		return history.getVersion();
	}

	/** The number of actions. */
	public int size() {
		return history.size();
	}

	/** The i-th action, in the order they were made. */
	public Operation getAction(int i) {
		// The index runs from 0 to size minus one, in the history's own order.
		return history.get(i);
	}

	/** Replays the actions on the model's codemap tree. The metrics context is not changed. */
	public void apply(HiModel model, MetricsContext metrics, ProgressMonitor monitor) {
		history.apply(model.getKeys(), null, monitor);
	}

	/** Replays the actions on the view's codemap tree. The metrics context is not changed. */
	public void apply(HiViewContext view, MetricsContext metrics, ProgressMonitor monitor) {
		history.apply(view.getKeys(), null, monitor);
	}
}
