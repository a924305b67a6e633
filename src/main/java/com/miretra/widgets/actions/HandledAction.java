package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * {@link ManagedAction} that carries a user object for its handler, such as the item a menu
 * entry stands for.
 */
public class HandledAction extends WidgetAction {

	private Object userObject;

	public HandledAction(String label) {
		super(label);
	}

	public HandledAction(String label, Icon icon) {
		super(label, icon);
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

}
