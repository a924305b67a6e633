package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * {@link HandlerAction} registered under a key (see {@link ActionDef#getKey()}) in an action
 * registry.
 */
public class ManagedAction extends WidgetAction {

	public ManagedAction(String label) {
		super(label);
	}

	public ManagedAction(String label, Icon icon) {
		super(label, icon);
	}

	public ActionHandler getActionHandler() {
		return getHandler();
	}

	public void setActionHandler(ActionHandler handler) {
		setHandler(handler);
	}

}
