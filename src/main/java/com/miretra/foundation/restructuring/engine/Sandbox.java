/*
 * Extends the core action set with a name and a direct handle on its history. apply resets that
 * history before the inherited replay, so each application starts at the first action. getChanges
 * then counts the operations left marked as applied.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.metrics.MetricsContext;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.core.ActionSet;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.util.progress.ProgressMonitor;

import java.util.Iterator;

/**
 * A named action list of a project's restructuring, tried on a view of its own: applying it
 * changes that view only, and it counts the actions that took effect.
 */
public class Sandbox extends ActionSet {

	private final String name;
	private final OperationHistory history;

	public Sandbox(String name, OperationHistory history) {
		super(history);
		this.name = name;
		this.history = history;
	}

	public String getName() {
		return name;
	}

	/** Replays the actions on the view's codemap tree, from the start. */
	@Override
	public void apply(HiViewContext view, MetricsContext metrics, ProgressMonitor monitor) {
		history.reset();
		super.apply(view, metrics, monitor);
	}

	/** The number of actions that applied when the sandbox was last applied. */
	public int getChanges() {
		int n = 0;
		// Walks all operations and counts those whose isApplied is true. For example, five
		// operations of which two did not apply give 3.
		for (Iterator it = history.getAllOps().iterator(); it.hasNext();)
			if (((Operation) it.next()).isApplied())
				n++;
		return n;
	}
}
