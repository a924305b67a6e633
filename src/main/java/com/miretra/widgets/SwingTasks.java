/*
 * Hands tasks to the Swing event thread: runLater always queues them, while runOnEventThread
 * defers to SwingThreads and may run the task at once.
 */
package com.miretra.widgets;

import javax.swing.SwingUtilities;

/**
 * Runs tasks on the Swing event dispatch thread.
 */
public final class SwingTasks {

	private SwingTasks() {
	}

	/** Queues the task on the event thread. */
	public static void runLater(Runnable task) {
		SwingUtilities.invokeLater(task);
	}

	/** Runs the task now when on the event thread, otherwise queues it there. */
	public static void runOnEventThread(Runnable task) {
		SwingThreads.runOnEventThread(task);
	}

}
