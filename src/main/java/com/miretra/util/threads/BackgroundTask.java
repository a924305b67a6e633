/*
 * Runnable base whose run() catches any Exception from calculate() and keeps it for getFailure
 * instead of throwing it. start() runs the work on a daemon thread named after the class.
 */
package com.miretra.util.threads;

/**
 * Work done by {@link #calculate()}, on a background daemon thread after {@link #start()}, or
 * wherever it is run as a Runnable. A failure of the work is kept for {@link #getFailure()}.
 */
public abstract class BackgroundTask implements Runnable {

	/**
	 * Volatile, so another thread sees the failure once the run ends; it stays null when there was
	 * none.
	 */
	private volatile Exception failure;

	protected abstract void calculate() throws Exception;

	@Override
	public void run() {
		try {
			calculate();
		} catch (Exception e) {
			failure = e;
		}
	}

	public void start() {
		Thread t = new Thread(this, getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
	}

	public Exception getFailure() {
		return failure;
	}
}
