/*
 * Stacks children in a layered pane where each fills the whole area, and keeps a translucent white
 * overlay with a centred message on the modal layer. The overlay is hidden until setBusy(true).
 * Preferred size comes from the other children and ignores the overlay, unless a size was set
 * explicitly.
 */
package com.miretra.widgets.progress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A layered panel whose content fills it, with a message over the content while work is going
 * on (e.g. "Checking for updates..."): {@link #showBusy(boolean, String)} shows it,
 * {@link #setBusy(boolean)} hides it.
 */
public class BusyPanel extends JLayeredPane {

	private final JPanel overlay = new JPanel(new BorderLayout());

	private final JLabel message = new JLabel("", SwingConstants.CENTER);

	public BusyPanel() {
		overlay.setOpaque(true);
		overlay.setBackground(new Color(255, 255, 255, 220));
		overlay.add(message, BorderLayout.CENTER);
		overlay.setVisible(false);
		add(overlay, JLayeredPane.MODAL_LAYER);
	}

	/** Shows or hides the busy message; the message text is set when shown. */
	public void showBusy(boolean busy, String text) {
		// The text changes only when showing, so hiding keeps the last message for a later
		// setBusy(true).
		if (busy)
			message.setText(text);
		setBusy(busy);
	}

	/** Shows or hides the busy message over the content. */
	public void setBusy(boolean busy) {
		overlay.setVisible(busy);
		revalidate();
		repaint();
	}

	/** Every layer fills the panel. */
	@Override
	public void doLayout() {
		for (Component c : getComponents())
			c.setBounds(0, 0, getWidth(), getHeight());
	}

	/** As large as the largest layer wants. */
	@Override
	public Dimension getPreferredSize() {
		// An explicitly set preferred size takes precedence over the computed one.
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Dimension d = new Dimension(0, 0);
		for (Component c : getComponents()) {
			// The overlay is skipped so that a long message cannot widen the panel. With only the
			// overlay present, the result is 0 by 0.
			if (c == overlay)
				continue;
			Dimension p = c.getPreferredSize();
			d.width = Math.max(d.width, p.width);
			d.height = Math.max(d.height, p.height);
		}
		return d;
	}

}
