/*
 * Tracks secondary windows in a static list guarded by the class lock. register adds a window
 * together with a listener that removes it once the window is closed, and getWindows hands out a
 * snapshot.
 */
package com.miretra.widgets;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's open secondary windows: a window is listed from its registration until it is
 * closed.
 */
public final class WindowRegistry {

	private static final List<Window> windows = new ArrayList<Window>();

	private WindowRegistry() {
	}

	public static synchronized void register(final Window window) {
		// Skips duplicates, so a window never gets two removal listeners.
		if (windows.contains(window)) {
			return;
		}
		windows.add(window);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Takes the same lock as the static synchronized methods, because the window event
				// arrives on the event thread.
				synchronized (WindowRegistry.class) {
					windows.remove(window);
				}
				window.removeWindowListener(this);
			}
		});
	}

	/** The windows registered and not yet closed. */
	public static synchronized List<Window> getWindows() {
		// Returns a copy, so callers can iterate over it while windows are closing.
		return new ArrayList<Window>(windows);
	}
}
