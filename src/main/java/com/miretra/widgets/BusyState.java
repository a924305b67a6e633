/*
 * Toggles the busy look on every showing Swing window at once, working through each window's glass
 * pane on the event thread.
 */
package com.miretra.widgets;

import java.awt.Cursor;
import java.awt.Window;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * The application-wide busy state: while busy, every window shows the wait cursor and ignores
 * mouse clicks (through its glass pane).
 */
public final class BusyState {

	private BusyState() {
	}

	public static void setBusy(final boolean on) {
		SwingThreads.runOnEventThread(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof RootPaneContainer) {
						java.awt.Component glass = ((RootPaneContainer) w).getGlassPane();
						glass.setCursor(on ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
						// An empty mouse listener makes the glass pane receive mouse events, so
						// they stop reaching the components beneath. It is added once and kept
						// afterwards.
						if (on && glass.getMouseListeners().length == 0) {
							glass.addMouseListener(new java.awt.event.MouseAdapter() {
							});
						}
						glass.setVisible(on);
					}
				}
			}
		});
	}

}
