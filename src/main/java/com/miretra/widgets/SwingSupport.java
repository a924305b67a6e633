package com.miretra.widgets;

import javax.swing.SwingUtilities;

/**
 * Queues work on the Swing event dispatch thread.
 */
public final class SwingSupport {

	private SwingSupport() {
	}

	public static void runLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

}
