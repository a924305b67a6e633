/*
 * A menu option that flips the pane's line-number display each time it is chosen, by reading the
 * current setting and setting its opposite.
 */
package com.miretra.lang.java.sourceview;

import com.miretra.widgets.actions.OptionsMenu;

import java.awt.event.ActionEvent;

/**
 * The "Show line numbers" option of a source pane: choosing it turns line numbers on or off.
 */
class SourceOptionsMenu extends OptionsMenu {

	private final SourcePane pane;

	SourceOptionsMenu(SourcePane pane) {
		super("Show line numbers");
		this.pane = pane;
	}

	public void actionPerformed(ActionEvent e) {
		pane.setShowLineNumbers(!pane.isShowLineNumbers());
	}
}
