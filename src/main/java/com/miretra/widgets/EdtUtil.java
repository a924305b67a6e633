/*
 * runLater always queues through SwingUtilities.invokeLater, even when called on the event thread.
 */
package com.miretra.widgets;

import javax.swing.SwingUtilities;

/**
 * Queues work on the Swing event dispatch thread.
 */
public final class EdtUtil {

	private EdtUtil() {
	}

	public static void runLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

}
