/*
 * Only forwards to WindowUtil.position; placement logic lives there.
 */
package com.miretra.widgets;

import java.awt.Window;

/**
 * Placing frames.
 */
public final class FrameUtils {

	private FrameUtils() {
	}

	/** Centres the window over its owner, or on the screen. */
	public static void position(Window w) {
		WindowUtil.position(w);
	}

}
