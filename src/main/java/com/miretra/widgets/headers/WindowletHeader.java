/*
 * A title strip for a windowlet that can also fold it. With folding on, each click on the strip
 * flips the visibility of every other component in its parent and lays the parent out again, while
 * the strip itself stays shown.
 */
package com.miretra.widgets.headers;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The title bar across the top of a windowlet: a bold title label on a shaded strip.
 */
public class WindowletHeader extends JPanel {

	/**
	 * A single space instead of empty text gives the label the height of a line before any title
	 * is set.
	 */
	private final JLabel titleLabel = new JLabel(" ");

	public WindowletHeader() {
		super(new BorderLayout());
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		add(titleLabel, BorderLayout.CENTER);
		// One step darker than the look and feel's panel colour, with a one-pixel grey line along
		// the bottom.
		setBackground(UIManager.getColor("Panel.background").darker());
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY));
	}

	public JLabel getTitleLabel() {
		return titleLabel;
	}

	/**
	 * With true, a click on the header folds the windowlet it heads (the other components of the
	 * panel holding the header) and a second click unfolds it.
	 */
	public void setAutoContained(boolean autoContained) {
		// Removes any earlier listener first, so repeated calls never stack listeners and a call
		// with false turns folding off.
		if (foldListener != null)
			removeMouseListener(foldListener);
		foldListener = null;
		if (autoContained) {
			foldListener = new java.awt.event.MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					java.awt.Container owner = getParent();
					// A header not yet added to a container has nothing to fold.
					if (owner == null)
						return;
					// Each sibling is flipped on its own, so one that was hidden before the click
					// comes back shown while the rest hide.
					for (java.awt.Component c : owner.getComponents())
						if (c != WindowletHeader.this)
							c.setVisible(!c.isVisible());
					// Revalidate so the parent lays out again around the components that are still
					// shown.
					owner.revalidate();
				}
			};
			addMouseListener(foldListener);
		}
	}

	/**
	 * Set only while folding is on and null otherwise; setAutoContained relies on it to remove the
	 * old listener.
	 */
	private java.awt.event.MouseListener foldListener = null;

}
