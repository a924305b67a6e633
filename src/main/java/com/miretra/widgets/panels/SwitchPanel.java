/*
 * Holds at most one component in the centre of a BorderLayout. Setting another one removes the
 * previous one, and null leaves the panel empty.
 */
package com.miretra.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel showing one component at a time; setting another replaces it.
 */
public class SwitchPanel extends JPanel {

	private Component content;

	public SwitchPanel() {
		super(new BorderLayout());
	}

	public void setContent(Component c) {
		// Setting the same component again does nothing, not even a repaint.
		if (c == content) {
			return;
		}
		if (content != null) {
			remove(content);
		}
		content = c;
		if (c != null) {
			add(c, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

}
