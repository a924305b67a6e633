/*
 * Finds the window that contains a component, and places windows either over their owner or
 * centred in the screen's usable area.
 */
package com.miretra.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Finding and placing windows.
 */
public final class WindowUtil {

	private WindowUtil() {
	}

	/** The window holding the component, or the component itself when it is a window. */
	public static Window windowFor(Component c) {
		if (c == null || c instanceof Window) {
			// Null passes through as null, and a window is returned as itself.
			return (Window) c;
		}
		// Null when the component is not inside any window.
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Centres the window over its owner, or on the screen when it has none, keeping it inside
	 * the screen.
	 */
	public static void position(Window w) {
		Window owner = w.getOwner();
		if (owner != null && owner.isShowing()) {
			w.setLocationRelativeTo(owner);
		} else {
			// In headless mode no screen bounds can be read, so a fixed rectangle is used instead.
			Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, 1024, 768)
					: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			Dimension size = w.getSize();
			// Example: an area of 1920x1040 at (0,0) and a window of 800x600 give (560,220). A
			// window wider than the area gets max(0, ...) = 0, so its left edge stays on the
			// screen.
			w.setLocation(screen.x + Math.max(0, (screen.width - size.width) / 2),
					screen.y + Math.max(0, (screen.height - size.height) / 2));
		}
	}

}
