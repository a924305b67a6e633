/*
 * The held list also serves as the lock for the active flag, so runLater and setActive see a
 * consistent state.
 */
package com.miretra.widgets;

import javax.swing.SwingUtilities;

/**
 * Queues work on the Swing event dispatch thread. While the support is inactive, work is held back
 * and queued once it becomes active again.
 */
public final class SwingSupport {

	private SwingSupport() {
	}

	private static boolean active = true;

	private static final java.util.List<Runnable> held = new java.util.ArrayList<Runnable>();

	public static void runLater(Runnable r) {
		synchronized (held) {
			if (!active) {
				held.add(r);
				return;
			}
		}
		// invokeLater is called outside the lock, keeping the locked section short.
		SwingUtilities.invokeLater(r);
	}

	/** Turning active queues the work held back meanwhile, in order. */
	public static void setActive(boolean on) {
		java.util.List<Runnable> release;
		synchronized (held) {
			active = on;
			if (!on || held.isEmpty()) {
				return;
			}
			// Copies and clears under the lock, then queues outside it. Work posted by another
			// thread just after activation may therefore run before this held work.
			release = new java.util.ArrayList<Runnable>(held);
			held.clear();
		}
		for (Runnable r : release) {
			SwingUtilities.invokeLater(r);
		}
	}

}
