/*
 * Runnable that schedule() runs at once on the event dispatch thread, or queues with invokeLater
 * when called from another thread.
 */
package com.miretra.util.threads;

import javax.swing.SwingUtilities;

/**
 * Work to be run on the Swing event thread.
 */
public abstract class SwingTask implements Runnable {

	/** Runs the work on the event thread, later if called from elsewhere. */
	public void schedule() {
		if (SwingUtilities.isEventDispatchThread())
			run();
		else
			SwingUtilities.invokeLater(this);
	}
}
