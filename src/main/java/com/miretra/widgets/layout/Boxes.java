/*
 * Builds a vertical Box in which every non-null component is as wide as the widest preferred
 * width. A 4-pixel strut follows each component and a 12-pixel strut stands in for each null
 * entry. Glue at the bottom keeps the column packed at the top.
 */
package com.miretra.widgets.layout;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Lays components (buttons, check boxes) out in a column, each as wide as the widest and with a
 * small gap between; a null entry leaves a larger gap.
 */
public final class Boxes {

	private Boxes() {
	}

	public static Box createBox(JComponent[] components) {
		int width = 0;
		for (JComponent c : components) {
			if (c != null) {
				// Null entries are gaps only, so they play no part in the shared width.
				width = Math.max(width, c.getPreferredSize().width);
			}
		}
		Box box = Box.createVerticalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
		for (JComponent c : components) {
			if (c == null) {
				box.add(Box.createVerticalStrut(12));
				continue;
			}
			c.setAlignmentX(Component.LEFT_ALIGNMENT);
			// Capping the maximum width stops BoxLayout from stretching a component to the box's
			// width, and the height stays at its preferred value.
			c.setMaximumSize(new Dimension(width, c.getPreferredSize().height));
			box.add(c);
			box.add(Box.createVerticalStrut(4));
		}
		box.add(Box.createVerticalGlue());
		return box;
	}
}
