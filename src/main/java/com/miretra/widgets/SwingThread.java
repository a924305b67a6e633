/*
 * A thin front for SwingThreads that either queues a task or blocks until the task has run on the
 * event thread.
 */
package com.miretra.widgets;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs tasks on the Swing event dispatch thread, queued or waited for.
 */
public final class SwingThread {

	private SwingThread() {
	}

	public static void invokeLater(Runnable task) {
		SwingUtilities.invokeLater(task);
	}

	/** Runs the task on the event thread and waits for it; on the event thread it runs at once. */
	public static void invokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
		// Delegated so that a call made on the event thread runs the task directly instead of
		// failing inside SwingUtilities.invokeAndWait.
		SwingThreads.invokeAndWait(task);
	}

}
