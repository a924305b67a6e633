/*
 * Hands its count to ProgressStep as that class's third constructor argument.
 */
package com.miretra.util.progress;

/**
 * A step over a counted number of items.
 */
public class CountedProgressStep extends ProgressStep {

	public CountedProgressStep(ProgressMonitor monitor, String name, int count) {
		super(monitor, name, count);
	}
}
