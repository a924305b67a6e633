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

	/** A row of buttons for SwingConstants.HORIZONTAL, else the column. */
	public static Box createButtonBox(JButton[] buttons, int orientation) {
		if (orientation != javax.swing.SwingConstants.HORIZONTAL) {
			return createButtonBox(buttons);
		}
		Box box = Box.createHorizontalBox();
		for (JButton b : buttons) {
			box.add(b == null ? Box.createHorizontalStrut(12) : b);
			box.add(Box.createHorizontalStrut(4));
		}
		box.add(Box.createHorizontalGlue());
		return box;
	}

	/** Same as {@link #createButtonBox(JButton[])}: the buttons in a column. */
	public static Box create(JButton[] buttons) {
		return createButtonBox(buttons);
	}

	public static Box createButtonBox(JButton[] buttons) {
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
			b.setPreferredSize(d);
			b.setMaximumSize(d);
			b.setAlignmentX(Component.LEFT_ALIGNMENT);
			box.add(b);
			box.add(Box.createVerticalStrut(4));
		}
		box.add(Box.createVerticalGlue());
		return box;
	}

}
