/*
 * Forwards to SwingThreads.runOnEventThread: runs inline on the event thread and is queued from
 * any other thread.
 */
package com.miretra.widgets;

/**
 * Runs work on the Swing event dispatch thread: at once when already on it, queued otherwise.
 */
public final class SwingTools {

	private SwingTools() {
	}

	public static void runOnEventThread(Runnable r) {
		SwingThreads.runOnEventThread(r);
	}

}
