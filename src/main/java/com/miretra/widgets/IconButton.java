/*
 * Keeps the toggle compact with a one-pixel margin and out of the focus cycle, so clicking it
 * leaves focus where it was.
 */
package com.miretra.widgets;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A small tool bar toggle button showing only an icon.
 */
public class IconButton extends JToggleButton {

	public IconButton(Icon icon) {
		super(icon);
		setMargin(new Insets(1, 1, 1, 1));
		setFocusable(false);
	}

}
