/*
 * Daemon Thread that runs runTask() between listener calls: threadStarted first, then
 * threadCancelled or threadCompleted depending on the cancel flag, or threadFailed on an
 * Exception.
 */
package com.miretra.util.threads;

/**
 * A daemon thread that runs {@link #runTask()} and tells its listener when it starts, what it is
 * doing, and how it ends (completed, cancelled through {@link #cancel()}, or failed).
 */
public abstract class ListenableThread extends Thread {

	private final ThreadListener listener;
	private volatile boolean cancelled;

	public ListenableThread(ThreadListener listener) {
		// Called with no null check anywhere, so the listener must be non-null.
		this.listener = listener;
		setDaemon(true);
	}

	protected abstract void runTask() throws Exception;

	@Override
	public final void run() {
		listener.threadStarted(this);
		try {
			runTask();
			// The flag is read only after runTask returns, so runTask must poll isCancelled to
			// stop early.
			if (cancelled)
				listener.threadCancelled(this);
			else
				listener.threadCompleted(this);
		} catch (Exception e) {
			listener.threadFailed(this, e);
		}
	}

	protected void message(String text) {
		listener.threadMessage(this, text);
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
