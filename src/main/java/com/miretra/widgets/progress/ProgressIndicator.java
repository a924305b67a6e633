/*
 * Pairs a label with an indeterminate bar that a one-shot Swing timer makes visible after the
 * delay. setBusy(true) restarts the timer, and setBusy(false) stops it and hides the bar, so work
 * that ends before the delay never shows the bar.
 */
package com.miretra.widgets.progress;


import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * A small busy indicator: a label and an indeterminate progress bar that shows only when the
 * work has lasted longer than a delay, so short tasks cause no flicker.
 */
public class ProgressIndicator extends JPanel implements com.miretra.widgets.status.BusyIndicator {

	private final JLabel label = new JLabel();

	private final JProgressBar bar = new JProgressBar();

	private final Timer showTimer;

	public ProgressIndicator() {
		super(new BorderLayout(4, 0));
		bar.setIndeterminate(true);
		bar.setVisible(false);
		add(label, BorderLayout.WEST);
		add(bar, BorderLayout.CENTER);
		setOpaque(false);
		// The delay is 0 until setDelay is called, so by default the bar shows on the first timer
		// event after setBusy(true).
		showTimer = new Timer(0, e -> bar.setVisible(true));
		showTimer.setRepeats(false);
	}

	/** The label beside the bar, for an icon or a message. */
	public JLabel getLabel() {
		return label;
	}

	/** Milliseconds of work before the bar shows. */
	public void setDelay(long delay) {
		// Only the initial delay matters, since the timer does not repeat. For example, 500 shows
		// the bar half a second after setBusy(true).
		showTimer.setInitialDelay((int) delay);
	}

	public void setBusy(boolean busy) {
		if (busy) {
			// restart resets the countdown, so repeated setBusy(true) calls delay the bar rather
			// than bringing it sooner.
			showTimer.restart();
		} else {
			showTimer.stop();
			bar.setVisible(false);
		}
	}

}
