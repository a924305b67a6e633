/*
 * Forwards to Boxes.createBox unchanged, so both names build the same column of equal-width
 * components.
 */
package com.miretra.widgets.layout;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * The column layout of {@link Boxes} under the name its callers use.
 */
public final class ComponentBoxes {

	private ComponentBoxes() {
	}

	public static Box createBox(JComponent[] components) {
		return Boxes.createBox(components);
	}
}
