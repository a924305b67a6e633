/*
 * A JLabel that shows a count as plain text, or as an HTML anchor with a hand cursor while the
 * link is enabled. Its mouse listener calls the click listener only in that state.
 */
package com.miretra.widgets.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A count shown as a link: while the link is enabled, clicking it tells the click listener.
 */
public class CountField extends JLabel {

	private ActionListener clickListener;

	private boolean linkEnabled;

	private String count = "";

	public CountField(String count) {
		setCount(count);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (linkEnabled && clickListener != null) {
					// The event's command string is the count as currently shown, so the listener
					// can read it without a reference to the field.
					clickListener.actionPerformed(new ActionEvent(CountField.this, ActionEvent.ACTION_PERFORMED, CountField.this.count));
				}
			}
		});
	}

	public void setClickListener(ActionListener listener) {
		this.clickListener = listener;
	}

	public void setCount(String count) {
		this.count = count;
		refresh();
	}

	public void setLinkEnabled(boolean enabled) {
		this.linkEnabled = enabled;
		setCursor(enabled ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
		refresh();
	}

	private void refresh() {
		// The anchor only gives the link look; its href is never followed, and clicks are handled
		// by the mouse listener alone.
		setText(linkEnabled ? "<html><a href=\"#\">" + count + "</a>" : count);
	}

}
