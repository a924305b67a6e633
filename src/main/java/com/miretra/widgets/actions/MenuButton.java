/*
 * Adds nothing to the drop-down button: the action, menu and tooltip pass straight to its
 * constructor.
 */
package com.miretra.widgets.actions;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * {@link DropDownButton} under the name its toolbar callers use: a button running its main action,
 * with a menu of further actions.
 */
public class MenuButton extends DropDownButton {

	public MenuButton(Action action, JPopupMenu menu, String tooltip) {
		super(action, menu, tooltip);
	}
}
