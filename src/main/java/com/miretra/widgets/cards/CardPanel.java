/*
 * A layered panel that covers its content with an opaque white label in grey text on layer 2,
 * above the content on layer 0, and switches the wait cursor along with it. The label starts
 * hidden; showMessage and showText raise it, and setMessageShown hides it and resets the cursor.
 */
package com.miretra.widgets.cards;

import com.miretra.widgets.layers.LayeredPanel;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JLabel;

/**
 * Shows its content (added on layer 0) or, over it, a message such as "Loading..." or "file not
 * found".
 */
public class CardPanel extends LayeredPanel {

	private final JLabel message;

	public CardPanel() {
		super(true);
		setBackground(Color.WHITE);
		message = createLabel();
		// Opaque so the content below does not show through the message.
		message.setOpaque(true);
		message.setBackground(Color.WHITE);
		message.setForeground(Color.GRAY);
		message.setVisible(false);
		add(message, Integer.valueOf(2));
	}

	/** Shows the message; busy shows the wait cursor. */
	public void showMessage(boolean busy, String text) {
		message.setText(text);
		message.setVisible(true);
		setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	/** Shows the text in place of the content. */
	public void showText(String text) {
		showMessage(false, text);
	}

	public void setMessageShown(boolean shown) {
		message.setVisible(shown);
		if (!shown) {
			// Showing the label through this method keeps whatever cursor is already set.
			setCursor(Cursor.getDefaultCursor());
		}
	}

}
