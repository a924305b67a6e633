/*
 * Two ways onto the event thread. invokeLater always queues. runOnEventThread runs inline when
 * already on that thread, where invokeAndWait cannot be called.
 */
package com.miretra.widgets;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event dispatch thread.
 */
public final class GuiThreads {

	private GuiThreads() {
	}

	public static void invokeLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Runs the work on the event thread: at once when already on it, otherwise queued, and when
	 * wait is set the caller waits for it to finish.
	 */
	public static void runOnEventThread(Runnable r, boolean wait) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else if (wait) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without waiting; the queued work may
				// still run later.
				Thread.currentThread().interrupt();
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Rethrows the work's own exception unchecked, wrapped in a RuntimeException.
				throw new RuntimeException(e.getCause());
			}
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

}
