/*
 * A DeterminateTask that reports its progress as current and total. Both getters just return the
 * inherited value and maximum under these names.
 */
package com.miretra.util.progress;

/**
 * A step of a longer operation, reporting how far it has got (current of total).
 */
public class ProgressStep extends DeterminateTask {

	public ProgressStep(ProgressMonitor monitor, String name) {
		// Without a total, 0 is passed on as the total.
		this(monitor, name, 0);
	}

	public ProgressStep(ProgressMonitor monitor, String name, int total) {
		super(monitor, name, total);
	}

	public int getCurrent() {
		return getValue();
	}

	public int getTotal() {
		return getMaximum();
	}
}
