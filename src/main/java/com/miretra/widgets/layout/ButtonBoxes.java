/*
 * Stacks buttons in a vertical Box at the width of the widest, like Boxes, but also fixes each
 * button's preferred size; the two other overloads forward to the one-argument method, which does
 * all the work.
 */
package com.miretra.widgets.layout;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;

/**
 * Lays buttons out in a column, all as wide as the widest; a null entry leaves a gap.
 */
public final class ButtonBoxes {

	private ButtonBoxes() {
	}

	/**
	 * The buttons in a column, as {@link #createButtonBox(JButton[])}: every caller puts the box east of
	 * a list, passing 0 (SwingConstants.HORIZONTAL) or 1 alike, so the number is no axis.
	 */
	public static Box createButtonBox(JButton[] buttons, int orientation) {
		return createButtonBox(buttons);
	}

	/** Same as {@link #createButtonBox(JButton[])}: the buttons in a column. */
	public static Box create(JButton[] buttons) {
		return createButtonBox(buttons);
	}

	public static Box createButtonBox(JButton[] buttons) {
		// The width is read from preferred sizes, so a button already widened by an earlier call
		// reports that fixed width and keeps it.
		int width = 0;
		for (JButton b : buttons) {
			if (b != null) {
				width = Math.max(width, b.getPreferredSize().width);
			}
		}
		Box box = Box.createVerticalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
		for (JButton b : buttons) {
			if (b == null) {
				box.add(Box.createVerticalStrut(12));
				continue;
			}
			Dimension d = new Dimension(width, b.getPreferredSize().height);
			// Setting the preferred size as well as the maximum makes every button report the same
			// width to any layout, not only to this box.
			b.setPreferredSize(d);
			b.setMaximumSize(d);
			b.setAlignmentX(Component.LEFT_ALIGNMENT);
			box.add(b);
			box.add(Box.createVerticalStrut(4));
		}
		// Glue takes any spare height so the buttons stay at the top of the column.
		box.add(Box.createVerticalGlue());
		return box;
	}

}
