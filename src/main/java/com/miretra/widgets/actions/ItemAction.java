/*
 * Keeps an array of items that starts empty and is copied on both set and get. Callers therefore
 * cannot alter the stored array through a reference they hold, although the items themselves are
 * shared. Passing null to setItems throws NullPointerException.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * Action that works on a set of items, set just before its menu is shown.
 */
public class ItemAction extends CheckAction {

	private Object[] items = new Object[0];

	public ItemAction(String label, Icon icon) {
		super(label, icon);
	}

	public ItemAction(String label) {
		super(label);
	}

	public Object[] getItems() {
		return items.clone();
	}

	public void setItems(Object[] items) {
		this.items = items.clone();
	}

}
