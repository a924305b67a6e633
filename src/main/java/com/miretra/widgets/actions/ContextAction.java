package com.miretra.widgets.actions;

import javax.swing.Icon;

import javax.swing.Action;

/**
 * Action of a context menu, with a hint shown as its tooltip.
 */
public class ContextAction extends HandledAction {

	public ContextAction(String label, Icon icon) {
		super(label, icon);
	}

	public ContextAction(String label) {
		super(label);
	}

	/** The tooltip of the action's menu items; null for none. */
	public void setHint(String hint) {
		putValue(Action.SHORT_DESCRIPTION, hint);
	}

}
