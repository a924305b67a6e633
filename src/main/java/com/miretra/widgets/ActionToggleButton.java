/*
 * Icon-only toggle button bound to an Action; when the action gives no tooltip, its name is used
 * instead.
 */
package com.miretra.widgets;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Toggle button for an action shown by its icon alone in a toolbar; the action's name stays its
 * tooltip.
 */
public class ActionToggleButton extends JToggleButton {

	public ActionToggleButton(Action action) {
		super(action);
		setHideActionText(true);
		Object name = action.getValue(Action.NAME);
		// A tooltip taken from the action's short description wins.
		if (getToolTipText() == null && name != null) {
			setToolTipText(name.toString());
		}
	}
}
