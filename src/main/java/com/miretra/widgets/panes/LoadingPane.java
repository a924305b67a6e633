/*
 * Puts a grey label on layer 2 over the content, hidden at first. showLoading and showMessage set
 * its text and visibility. setLoading only switches between the wait and default cursors, and
 * showContent hides the label and resets the cursor.
 */
package com.miretra.widgets.panes;

import com.miretra.widgets.layers.LayeredPanel;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JLabel;

/**
 * Shows its content (added on layer 0) with a message over it while loading, or a message in
 * place of content.
 */
public class LoadingPane extends LayeredPanel {

	private final JLabel message;

	public LoadingPane() {
		super(true);
		setBackground(Color.WHITE);
		message = createLabel();
		message.setForeground(Color.GRAY);
		message.setVisible(false);
		add(message, Integer.valueOf(2));
	}

	/** Shows the message over the content; the wait cursor while loading. */
	public void showLoading(boolean loading, String text) {
		message.setText(text);
		message.setVisible(true);
		setLoading(loading);
	}

	public void setLoading(boolean loading) {
		setCursor(loading ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	/** Shows the message; an empty text hides it. */
	public void showMessage(String text) {
		message.setText(text);
		// Null and empty text both hide the label, while showLoading shows it whatever the text.
		message.setVisible(text != null && text.length() > 0);
	}

	/** Hides the message, so the content shows. */
	public void showContent() {
		message.setVisible(false);
		setLoading(false);
	}

}
