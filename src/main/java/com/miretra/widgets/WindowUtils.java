/*
 * Two ways to centre a window: center follows WindowUtil.position, while centerOnScreen always
 * centres on the screen and ignores any owner.
 */
package com.miretra.widgets;

import java.awt.Window;

/**
 * Centring windows.
 */
public final class WindowUtils {

	private WindowUtils() {
	}

	/** Centres the window over its owner, or on the screen when it has none. */
	public static void center(Window w) {
		WindowUtil.position(w);
	}

	/** Centres the window on the screen. */
	public static void centerOnScreen(Window w) {
		w.setLocationRelativeTo(null);
	}

}
