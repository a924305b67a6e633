/*
 * A toggle button with a tight margin that never takes keyboard focus.
 */
package com.miretra.widgets;

import java.awt.Insets;

import javax.swing.JToggleButton;

/**
 * A flat tool bar button with a text label that keeps a selected state.
 */
public class TextButton extends JToggleButton {

	public TextButton(String text) {
		super(text);
		setMargin(new Insets(2, 4, 2, 4));
		// Not focusable, so clicking it leaves keyboard focus where it was.
		setFocusable(false);
	}

}
