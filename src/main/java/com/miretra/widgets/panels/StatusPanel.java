/*
 * Keeps two inner panels and lets only one of them be the direct child at a time: the view holder,
 * or the status panel with its message and indeterminate bar. Components added from outside are
 * routed into the view holder by the addImpl override, while the panel's own children go through
 * super.addImpl. hide switches back to the view, and a flag set in setVisible lets real hiding
 * still reach Component.hide.
 */
package com.miretra.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Holds a view and can cover it with a status message (for example "Calculating..."), with a
 * busy indicator while work runs. Hiding the status shows the view again.
 */
public class StatusPanel extends JPanel {

	private final JPanel content = new JPanel(new BorderLayout());
	private final JPanel status = new JPanel(new BorderLayout());
	private final JLabel message = new JLabel("", SwingConstants.CENTER);
	private final JProgressBar busy = new JProgressBar();
	private boolean hiding;

	public StatusPanel() {
		super(new BorderLayout());
		busy.setIndeterminate(true);
		busy.setVisible(false);
		status.setOpaque(false);
		status.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		status.add(message, BorderLayout.CENTER);
		status.add(busy, BorderLayout.SOUTH);
		// This bypasses the overridden addImpl, which would otherwise put the view holder inside
		// itself.
		super.addImpl(content, BorderLayout.CENTER, -1);
	}

	/** Components added to the panel become its view. */
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		// Constraints and index are ignored, so every outside add goes to the centre of the view
		// holder and a later component takes that place.
		content.add(comp, BorderLayout.CENTER);
		content.revalidate();
	}

	/** Covers the view with the message; null shows the view again. */
	public void showMessage(final String text) {
		if (text == null) {
			// Null works like hide, which here brings the view back rather than hiding the panel.
			hide();
			return;
		}
		message.setText(text);
		swap(status);
	}

	/**
	 * Removes the message and shows the view. The panel itself stays visible, except when hiding
	 * comes from {@link #setVisible(boolean)}.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void hide() {
		if (hiding)
			super.hide();
		else
			swap(content);
	}

	@Override
	public void setVisible(boolean visible) {
		// setVisible(false) reaches hide through the superclass, and the flag sends that call on
		// to Component.hide. The finally block resets the flag even if setVisible throws.
		hiding = !visible;
		try {
			super.setVisible(visible);
		} finally {
			hiding = false;
		}
	}

	/** Shows or hides the busy indicator (and the wait cursor). */
	public void setBusy(boolean on) {
		busy.setVisible(on);
		setCursor(on ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	private void swap(JPanel shown) {
		// Returns early when the wanted panel is already shown, so repeated messages only change
		// the label text.
		if (shown.getParent() == this)
			return;
		super.remove(shown == status ? content : status);
		super.addImpl(shown, BorderLayout.CENTER, -1);
		revalidate();
		repaint();
	}
}
