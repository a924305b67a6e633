/*
 * A JButton styled to look like a hyperlink; its whole look is set in the constructor.
 */
package com.miretra.widgets.actions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A button drawn as a hyperlink: underlined blue text without border or background, and the
 * hand cursor. Clicking it fires its action listeners.
 */
public class ActionLink extends JButton {

	public ActionLink(String text) {
		// The text is wrapped in HTML so that Swing draws it underlined.
		super("<html><u>" + text + "</u></html>");
		setForeground(Color.BLUE);
		setBorderPainted(false);
		// With no filled area and opacity turned off, the parent's background shows through.
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
