/*
 * Uses the count as the DeterminateTask maximum.
 */
package com.miretra.util.progress;

/**
 * A task over a counted number of items.
 */
public class CountedTask extends DeterminateTask {

	public CountedTask(ProgressMonitor monitor, String name, int count) {
		super(monitor, name, count);
	}
}
