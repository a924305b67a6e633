package com.miretra.widgets;

/**
 * The panel a widget works in, which shows a status line about what is under the mouse.
 */
public interface WorkPanel {

	/**
	 * Shows the text in the status line; null clears it.
	 */
	void setStatus(String text);
}
