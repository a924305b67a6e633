/*
 * Splits one button into two hit zones. A press in the rightmost ARROW_WIDTH plus 2 pixels opens
 * the popup menu just below the button, and a press anywhere else fires the action as usual. The
 * right margin is widened by the arrow width so that the painted arrow sits clear of the icon and
 * text.
 */
package com.miretra.widgets.actions;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A tool bar button that runs its action, with a small arrow on its right that opens a menu of
 * related choices.
 */
public class DropDownButton extends JButton {

	private static final int ARROW_WIDTH = 10;

	private final JPopupMenu menu;

	public DropDownButton(Action action, JPopupMenu menu, String tooltip) {
		super(action);
		this.menu = menu;
		setToolTipText(tooltip);
		setFocusable(false);
		if (action.getValue(Action.SMALL_ICON) != null) {
			setHideActionText(true);
		}
		setMargin(new java.awt.Insets(2, 2, 2, 2 + ARROW_WIDTH));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isEnabled() && e.getX() >= getWidth() - ARROW_WIDTH - 2) {
					// Disarming the model stops the release that follows from counting as a click.
					// For example, on a 40-pixel-wide button, presses at x 28 or more open the
					// menu.
					getModel().setArmed(false);
					getModel().setPressed(false);
					DropDownButton.this.menu.show(DropDownButton.this, 0, getHeight());
				}
			}
		});
	}

	@Override
	protected void fireActionPerformed(java.awt.event.ActionEvent event) {
		// Skipped while the menu is showing, so the click that opened the menu does not also run
		// the action.
		if (!menu.isVisible()) {
			super.fireActionPerformed(event);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = getWidth() - ARROW_WIDTH;
		int y = getHeight() / 2 - 1;
		g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
		// The arrow is a 6-pixel-wide, 3-pixel-tall triangle pointing down, placed just above the
		// vertical middle.
		g.fillPolygon(new int[] { x, x + 6, x + 3 }, new int[] { y, y, y + 3 }, 3);
	}

}
