/*
 * Runnable base whose execute() is skipped entirely when cancel() came first, and which start()
 * runs on a daemon thread named after the class.
 */
package com.miretra.util.task;

/**
 * Work done by {@link #execute()}: on a background thread after {@link #start()}, or wherever it
 * is run as a Runnable (e.g. on the event thread). A started task can be asked to stop; the work
 * checks {@link #isCancelled()}.
 */
public abstract class BackgroundTask implements Runnable {

	private volatile boolean cancelled;

	protected abstract void execute();

	@Override
	public void run() {
		// The flag is read only once, so a cancel after execute() began takes effect only if the
		// work polls isCancelled().
		if (!cancelled)
			execute();
	}

	public void start() {
		Thread t = new Thread(this, getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
