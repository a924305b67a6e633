/*
 * Static alias that delegates to WindowUtil.windowFor to find the window that should own dialogs.
 */
package com.miretra.widgets;

import java.awt.Component;
import java.awt.Window;

/**
 * Finding the window of a component.
 */
public final class ComponentUtils {

	private ComponentUtils() {
	}

	/** The window to own dialogs opened from the component. */
	public static Window findOwner(Component c) {
		return WindowUtil.windowFor(c);
	}

}
