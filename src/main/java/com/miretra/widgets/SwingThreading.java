/*
 * Forwards to SwingThreads.runOnEventThread, so it behaves exactly like that method on and off the
 * event thread.
 */
package com.miretra.widgets;

/**
 * Runs code on the Swing event dispatch thread; see {@link SwingThreads}.
 */
public final class SwingThreading {

	private SwingThreading() {
	}

	/** Runs the code now when on the event thread, otherwise queues it there. */
	public static void runOnEventThread(Runnable r) {
		SwingThreads.runOnEventThread(r);
	}

}
