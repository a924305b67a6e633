/*
 * A titled button that shows a drawn downward arrow to the right of its text. Pressing it only
 * fires its action listeners, and those listeners do the popping up. Turning the popup off
 * disables the whole button.
 */
package com.miretra.widgets.actions;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button with a title and a drop-down mark that asks its listeners to pop something up. While the
 * pop-up is disabled the button is disabled too.
 */
public class DropdownButton extends JButton {

	public DropdownButton(String title) {
		super(title);
		setIcon(new ArrowIcon());
		// Places the text to the left of the icon, so the arrow follows the title.
		setHorizontalTextPosition(LEFT);
		setFocusable(false);
	}

	/** The listener is told each time the button is pressed. */
	public void addListener(ActionListener listener) {
		addActionListener(listener);
	}

	public void setPopupEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	/** The downward triangle drawn after the title. */
	private static class ArrowIcon implements Icon {

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 5;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(c.isEnabled() ? c.getForeground() : java.awt.Color.GRAY);
			// Draws five rows, each one pixel shorter at both ends. Row 0 runs from x to x+8 and
			// row 4 is the single pixel x+4, which gives the 9x5 triangle the size methods report.
			for (int i = 0; i < 5; i++) {
				g.drawLine(x + i, y + i, x + 8 - i, y + i);
			}
		}
	}
}
