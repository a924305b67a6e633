package com.miretra.widgets.busy;

import com.miretra.widgets.SwingThreading;
import com.miretra.widgets.layers.LayeredPanel;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JLabel;

/**
 * Layered panel with a centred label, shown while busy and optionally only after a delay.
 */
public class BusyMessagePanel extends LayeredPanel implements BusyIndicator {

	private final JLabel label;

	private volatile boolean busy;

	private long delayMillis = 0;

	public BusyMessagePanel() {

		super(false);
		label = createLabel();
		label.setForeground(Color.LIGHT_GRAY);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setVerticalAlignment(JLabel.CENTER);
		super.add(label, new Integer(2));

	}

	/**
	 * A waiting period before the message shows
	 */
	public void setDelay(long milis) {

		// A zero or negative delay shows the label at once.
		delayMillis = milis;

	}

	/**
	 * This is the label on which the message is displayed
	 */
	public JLabel getLabel() {

		return label;

	}

	/**
	 * Sets the displayed message (can be null or empty).
	 * 
	 * @param message
	 */
	public void setMessage(final String message) {

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {

				label.setText(message);

			}

		});

	}

	/**
	 * If the panel is set as not busy, the message will be
	 * disappeared (if it is still there).
	 */
	public void setBusy(boolean busy) {

		// The null message clears the label text, so this also drops any message set earlier.
		updateBusy(busy, null);// update of the component itself
		// is done by the update method...

	}

	/**
	 * The label is made visible or invisible in a new thread created and
	 * run here. This is in order to support a sleep. The update is scheduled
	 * as an AWT task.
	 * 
	 */
	public void updateBusy(boolean busy, String message) {

		setMessage(message);

		// Only a real change starts a thread. Repeated calls with the same value do nothing
		// further.
		if (this.busy != busy) {

			this.busy = busy;

			new VisibilityThread(busy).start();

		}

	}

	private class VisibilityThread extends Thread {

		final boolean visible;

		VisibilityThread(boolean visible) {

			this.visible = visible;
			setPriority(NORM_PRIORITY);

		}

		public void run() {

			// Only showing waits. Hiding is applied without delay.
			if (visible && delayMillis > 0) {

				try {

					Thread.sleep(delayMillis);

					// Don't update anything if
					// the busy state has changed
					// during the sleep...

					if (!busy) {

						return;

					}

				} catch (InterruptedException e) {

					// If the thread is interrupted during the wait, the label is not shown.
					return;

				}

			}

			SwingThreading.runOnEventThread(new Runnable() {

				public void run() {

					label.setVisible(busy);

				}

			});

		}

	}

}
