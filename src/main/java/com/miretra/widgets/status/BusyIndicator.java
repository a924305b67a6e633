/*
 * Adds to the base busy indicator a label for its icon or message and a setter for the delay
 * before it shows.
 */
package com.miretra.widgets.status;

import javax.swing.JLabel;

/**
 * A busy indicator with a label (for an icon or a message) that shows only once the work has
 * lasted longer than a delay; {@link com.miretra.widgets.progress.ProgressIndicator} is one.
 */
public interface BusyIndicator extends com.miretra.widgets.busy.BusyIndicator {

	JLabel getLabel();

	void setDelay(long delay);
}
