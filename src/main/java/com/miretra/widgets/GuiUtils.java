/*
 * Static pass-throughs: invokeLater queues on the event thread, and setBusy forwards to BusyState,
 * which holds the state.
 */
package com.miretra.widgets;

import javax.swing.SwingUtilities;

/**
 * Event thread and busy state helpers.
 */
public final class GuiUtils {

	private GuiUtils() {
	}

	public static void invokeLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Sets the application-wide busy state; see {@link BusyState}. */
	public static void setBusy(boolean busy) {
		BusyState.setBusy(busy);
	}

}
