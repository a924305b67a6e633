/*
 * Sets up a tool bar that cannot be dragged off, draws button borders only under the mouse, and
 * paints no border or background.
 */
package com.miretra.widgets.toolbar;

import javax.swing.BorderFactory;
import javax.swing.JToolBar;

/**
 * The tool bar a windowlet starts with: fixed in place, borderless, its buttons drawn only
 * under the mouse.
 */
public class DefaultToolbar extends JToolBar {

	public DefaultToolbar() {
		setFloatable(false);
		setRollover(true);
		setBorder(BorderFactory.createEmptyBorder());
		setOpaque(false);
	}
}
