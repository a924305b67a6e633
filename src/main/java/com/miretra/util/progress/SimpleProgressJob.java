/*
 * A ProgressJob whose own job step does nothing. It passes its name and its cancellable and
 * determinate flags to the superclass, and doJob returns null.
 */
package com.miretra.util.progress;

/**
 * A {@link ProgressJob} used only as the monitor of work that its caller does itself: running it
 * does nothing more and gives no result.
 */
public class SimpleProgressJob extends ProgressJob {

	public SimpleProgressJob(String name, boolean cancellable, boolean determinate) {
		super(name, cancellable, determinate);
	}

	@Override
	protected Object doJob() {
		return null;
	}
}
