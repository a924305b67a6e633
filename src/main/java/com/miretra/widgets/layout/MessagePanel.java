/*
 * Puts a centred label on overlay level 100 above whatever content is added, hidden until
 * setMessage gets non-empty text. Because doLayout gives every child the full bounds, the label
 * covers the whole content. When opaque, its white background hides the content.
 */
package com.miretra.widgets.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Layered pane whose content (added on layer 0) can be covered by a centred message, such as
 * "Please select a class". An empty message shows the content. An opaque panel hides the content
 * behind the message; otherwise the message is drawn over it.
 */
public class MessagePanel extends LayeredLayoutPane {

	private final JLabel message = new JLabel("", SwingConstants.CENTER);

	public MessagePanel(boolean opaque) {
		message.setOpaque(opaque);
		message.setBackground(Color.WHITE);
		message.setVisible(false);
		addOverlay(message, 100);
	}

	/** Shows the message over the content; null or empty shows the content alone. */
	public void setMessage(String text) {
		// Null and empty text are treated alike: the label is cleared and hidden.
		boolean show = text != null && text.length() > 0;
		message.setText(show ? text : "");
		message.setVisible(show);
		repaint();
	}

	/** Takes the message away. */
	public void reset() {
		setMessage(null);
	}

	/** As large as the largest content component. */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		Dimension size = new Dimension(0, 0);
		for (Component c : getComponents()) {
			// The message label is left out, so a long message never enlarges the panel; with no
			// content the size is 0 by 0.
			if (c != message) {
				Dimension d = c.getPreferredSize();
				size.width = Math.max(size.width, d.width);
				size.height = Math.max(size.height, d.height);
			}
		}
		return size;
	}
}
