/*
 * Adds a tooltip hint to its base action, stored as the Swing short description. It can also link
 * to a button group, so that firing the action reselects a remembered entry instead of running the
 * normal path.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

import javax.swing.Action;

/**
 * Action of a context menu, with a hint shown as its tooltip.
 */
public class ContextAction extends ActionContext {

	public ContextAction(String label, Icon icon) {
		super(label, icon);
	}

	public ContextAction(String label) {
		super(label);
	}

	private ActionButtonGroup group;

	private Object choice;

	/**
	 * Makes the action stand for the entry chosen now in the group (e.g. the viewer chosen): run,
	 * it chooses that entry again, which runs it, whatever the group's buttons show meanwhile.
	 */
	public void setGroup(ActionButtonGroup group) {
		this.group = group;
		// The value is captured once here, and later changes in the group do not move it. A null
		// value leaves firing on the normal path.
		this.choice = group == null ? null : group.getSelectedValue();
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (group != null && choice != null)
			group.select(choice);
		else
			super.actionPerformed(e);
	}

	/** The tooltip of the action's menu items; null for none. */
	public void setHint(String hint) {
		putValue(Action.SHORT_DESCRIPTION, hint);
	}

}
