/*
 * Stacks children in a layered pane where each one fills the whole area, and keeps a message label
 * on the popup layer, centred or top-aligned. The label is visible only while no other child is
 * visible. The pane does not watch its children, so callers change content visibility and then
 * call updateMessage.
 */
package com.miretra.widgets.overlay;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

/**
 * Layers content components (added at their layer index) and shows a message label over them
 * while none of the content is visible. Every child fills the pane.
 */
public class OverlayPane extends JLayeredPane {

	private final JLabel messageLabel = new JLabel("", SwingConstants.CENTER);

	/**
	 * @param centered the message is centred in the pane when set, else shown at its top
	 */
	public OverlayPane(boolean centered) {
		messageLabel.setVerticalAlignment(centered ? SwingConstants.CENTER : SwingConstants.TOP);
		add(messageLabel, JLayeredPane.POPUP_LAYER);
		updateMessage();
	}

	public JLabel getMessageLabel() {
		return messageLabel;
	}

	/** Shows the message when no content component is visible, and hides it otherwise. */
	public void updateMessage() {
		// The label is skipped, so its own visibility never counts as content. A pane holding only
		// the label therefore shows the message.
		boolean content = false;
		for (Component c : getComponents()) {
			content |= c != messageLabel && c.isVisible();
		}
		messageLabel.setVisible(!content);
		repaint();
	}

	@Override
	public void doLayout() {
		for (Component c : getComponents()) {
			c.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Each dimension takes the largest value among all children, the label included, and the
		// two may come from different children. For example, children of 200x50 and 80x120 give
		// 200x120.
		Dimension d = new Dimension(0, 0);
		for (Component c : getComponents()) {
			Dimension p = c.getPreferredSize();
			d.width = Math.max(d.width, p.width);
			d.height = Math.max(d.height, p.height);
		}
		return d;
	}
}
