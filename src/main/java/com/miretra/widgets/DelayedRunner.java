/*
 * Debounces callbacks: each schedule call cancels any pending task and arms a new one on one
 * shared Timer, so only the last request made within the delay runs. When the timer fires, the
 * task runs its callback right away on the timer thread or hands it to
 * SwingThreads.runOnEventThread. It then empties the pending slot unless a newer task has taken
 * it.
 */
package com.miretra.widgets;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedRunner {

	public DelayedRunner() {
		// Default delay of 100 milliseconds.
		this(100);
	}

	public DelayedRunner(int delay) {
		this.delay = delay;
	}

	public void cancel() {
		if (pendingTask != null) {
			pendingTask.cancel();
			pendingTask = null;
		}
	}

	private class ScheduledTask extends TimerTask {

		ScheduledTask(Object target, Callback callback, boolean onEventQueue) {
			this.target = target;
			this.callback = callback;
			this.onEventQueue = onEventQueue;
		}

		public void run() {
			Thread callbackThread = new CallbackThread();
			if (onEventQueue) {
				SwingThreads.runOnEventThread(callbackThread);
			} else {
				callbackThread.run();
			}
		}

		public boolean cancel() {
			// The flag also stops a callback already handed to runOnEventThread but not yet run,
			// which Timer's cancel cannot recall.
			cancelled = true;
			super.cancel();
			return true;
		}

		final Object target;
		final Callback callback;
		final boolean onEventQueue;
		boolean cancelled;

		private class CallbackThread extends Thread {

			public void run() {
				try {
					if (!cancelled)
						callback.execute(target);
				} finally {
					// Only clear the pending slot if no newer task has replaced this one
					if (pendingTask == ScheduledTask.this)
						pendingTask = null;
				}
			}
		}

	}

	// Replaces any pending task with a new one that fires after the delay
	public void schedule(Object target, Callback callback, boolean onEventQueue) {
		if (pendingTask != null) {
			try {
				pendingTask.cancel();
			} catch (Exception e) {
			}
		}
		pendingTask = new ScheduledTask(target, callback, onEventQueue);
		// Timer counts the delay in milliseconds. With delay 100 and calls at 0, 40 and 80 ms,
		// only the third call's callback runs, at about 180 ms.
		timer.schedule(pendingTask, (long) delay);
	}

	public interface Callback {

		public void execute(Object target);
	}

	private final Timer timer = new Timer();
	private final int delay;
	private TimerTask pendingTask;

}
