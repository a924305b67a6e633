/*
 * Forwards to SwingUtilities.invokeLater, queuing even when already on the event thread.
 */
package com.miretra.widgets;

import javax.swing.SwingUtilities;

/**
 * Queues work on the Swing event dispatch thread.
 */
public final class SwingHelper {

	private SwingHelper() {
	}

	public static void invokeLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

}
