/*
 * Sets up a JToolBar in its constructor: it cannot be dragged out, has rollover button borders,
 * and gets a thin empty border.
 */
package com.miretra.widgets;

import javax.swing.BorderFactory;
import javax.swing.JToolBar;

/**
 * The strip of buttons and labels across the top of a window or windowlet: a tool bar that stays
 * in place.
 */
public class HeaderPanel extends JToolBar {

	public HeaderPanel() {
		setFloatable(false);
		setRollover(true);
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

}
