/*
 * Does the work for the other thread helpers, which delegate here. Each method checks whether the
 * caller is already on the event dispatch thread, then either runs the code inline or hands it to
 * SwingUtilities. checkEventThread enforces the thread a method expects by throwing.
 */
package com.miretra.widgets;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Helpers for running code on the Swing event dispatch thread.
 */
public final class SwingThreads {

	private SwingThreads() {
	}

	/** Runs the code now when on the event thread, otherwise queues it there. */
	public static void runOnEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			// Runs inline, so the work is done before this method returns; from any other thread
			// the method returns before the work starts.
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/** Queues the code on the event thread when later, else runs it there now. */
	public static void invoke(Runnable r, boolean later) {
		if (later) {
			// Queues the code even when already on the event thread, so it runs after the events
			// that are already pending.
			invokeLater(r);
		} else {
			runOnEventThread(r);
		}
	}

	/** Queues the code on the event thread. */
	public static void invokeLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Runs the code on the event thread and waits for it. */
	public static void invokeAndWait(Runnable r) throws InterruptedException, InvocationTargetException {
		if (SwingUtilities.isEventDispatchThread()) {
			// SwingUtilities.invokeAndWait throws an Error when called from the event thread, so
			// the code runs directly here. Its exceptions then propagate as they are, not wrapped
			// in InvocationTargetException.
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	/**
	 * Checks that the caller is (true) or is not (false) on the event thread.
	 *
	 * @throws IllegalStateException when it is not so
	 */
	public static void checkEventThread(boolean required) {
		// Example: with required true and a call from a worker thread, false is compared with true
		// and the first message is thrown.
		if (SwingUtilities.isEventDispatchThread() != required) {
			throw new IllegalStateException(required ? "must be called on the event dispatch thread"
					: "must not be called on the event dispatch thread");
		}
	}

}
