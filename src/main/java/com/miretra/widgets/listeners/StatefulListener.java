/*
 * Holds a running flag and a status text that subclasses set and any thread can read.
 */
package com.miretra.widgets.listeners;

/**
 * A listener that keeps the state it was told: whether the work it follows is running, and the
 * last status text.
 */
public abstract class StatefulListener {

	/**
	 * Volatile, so a read on another thread sees the latest write without locking.
	 */
	private volatile boolean running;

	private volatile String statusText;

	public boolean isRunning() {
		return running;
	}

	protected void setRunning(boolean running) {
		this.running = running;
	}

	public String getStatusText() {
		return statusText;
	}

	protected void setStatusText(String statusText) {
		this.statusText = statusText;
	}

}
