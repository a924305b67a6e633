/*
 * Saves a window's bounds in a Preferences node per window and restores them. The constructor
 * picks the node from the window's name and applies any saved bounds at once. It then hooks move,
 * resize and closing events to store the bounds again. Create it after the window's name is set,
 * since the node is chosen only once.
 */
package com.miretra.widgets.window;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

/**
 * Keeps a window's bounds (and, for a frame, whether it is maximized) in the user preferences:
 * restores them when made, and stores them each time the window is moved, resized or closed.
 * Windows are told apart by their name.
 */
public class WindowStateKeeper {

	private final Window window;

	private final Preferences node;

	public WindowStateKeeper(Window window) {
		this.window = window;
		// The node sits under the package node of this class, one child per window name.
		this.node = Preferences.userNodeForPackage(WindowStateKeeper.class).node(nodeName(window));
		restore();
		window.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				store();
			}

			@Override
			public void componentResized(ComponentEvent e) {
				store();
			}
		});
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				store();
			}
		});
	}

	private static String nodeName(Window window) {
		String name = window.getName();
		// An unnamed window falls back to its class's simple name, so two unnamed windows of one
		// class share a node. Slashes are replaced because Preferences reads them as path
		// separators.
		return name == null || name.isEmpty() ? window.getClass().getSimpleName() : name.replace('/', '_');
	}

	/** Puts the window where it was last, when that is still on a screen. */
	private void restore() {
		int w = node.getInt("width", -1);
		int h = node.getInt("height", -1);
		// With no usable size saved yet, as on the first run, the window keeps the layout its code
		// gave it.
		if (w <= 0 || h <= 0)
			return;
		Rectangle bounds = new Rectangle(node.getInt("x", 0), node.getInt("y", 0), w, h);
		// Bounds that no longer touch the usable desktop area, say from a screen since unplugged,
		// are ignored so the window does not open out of sight. Nothing is restored when headless.
		if (GraphicsEnvironment.isHeadless()
				|| !GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().intersects(bounds))
			return;
		window.setBounds(bounds);
		// Maximizing after setBounds keeps the saved bounds as the size to return to.
		if (window instanceof Frame && node.getBoolean("maximized", false))
			((Frame) window).setExtendedState(Frame.MAXIMIZED_BOTH);
	}

	/** Stores the bounds; a maximized frame keeps the bounds it had before. */
	private void store() {
		boolean maximized = window instanceof Frame
				&& (((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
		// Stored even when nothing else is, so a frame closed maximized reopens maximized.
		node.putBoolean("maximized", maximized);
		// While maximized the bounds are the screen's, so the earlier normal bounds are kept; a
		// window not showing stores no bounds.
		if (maximized || !window.isShowing())
			return;
		Rectangle b = window.getBounds();
		node.putInt("x", b.x);
		node.putInt("y", b.y);
		node.putInt("width", b.width);
		node.putInt("height", b.height);
	}
}
