/*
 * Adds a single untyped slot, the user object, which stays null until set. The action itself never
 * reads it; handlers fetch it through getUserObject.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * {@link HandlerAction} that carries a user object for its handler, such as the item a menu
 * entry stands for; every {@link ManagedAction} (a registry's action) is one.
 */
public class HandledAction extends HandlerAction {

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
