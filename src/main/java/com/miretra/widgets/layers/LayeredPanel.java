/*
 * Lays every child over the whole pane and reports the largest child width and height as its
 * preferred size, with a zero minimum.
 */
package com.miretra.widgets.layers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

/**
 * A layered pane whose layers all fill it: content on a low layer, messages or busy signs on
 * higher ones. Its preferred size is the largest of its layers'.
 */
public class LayeredPanel extends JLayeredPane {

	public LayeredPanel(boolean opaque) {
		setOpaque(opaque);
		setLayout(new LayoutManager() {
			public void addLayoutComponent(String name, Component comp) {
			}

			public void removeLayoutComponent(Component comp) {
			}

			// Width and height are maximised separately: children preferring 200×50 and 100×80
			// give 200×80.
			public Dimension preferredLayoutSize(Container parent) {
				Dimension d = new Dimension();
				for (Component c : parent.getComponents()) {
					Dimension p = c.getPreferredSize();
					d.width = Math.max(d.width, p.width);
					d.height = Math.max(d.height, p.height);
				}
				return d;
			}

			// A zero minimum lets the pane shrink to any size.
			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension();
			}

			public void layoutContainer(Container parent) {
				for (Component c : parent.getComponents()) {
					// Every child gets the pane's full bounds, so layers stack exactly on one
					// another.
					c.setBounds(0, 0, parent.getWidth(), parent.getHeight());
				}
			}
		});
	}

	/** A centred label with a large font, for messages shown over the content. */
	protected JLabel createLabel() {
		JLabel label = new JLabel("", SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		// Bold at 1.5 times the label's font size: 12 points becomes 18.
		label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() * 1.5f));
		return label;
	}

}
