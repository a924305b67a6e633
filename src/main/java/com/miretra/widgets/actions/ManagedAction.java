/*
 * Treats the inherited argument as its target. When no handler is set, it forwards firing to a
 * target that is an ActionListener. getActionHandler and setActionHandler reach the same handler
 * slot under other names.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * {@link HandlerAction} registered under a key (see {@link ActionDef#getKey()}) in an action
 * registry.
 */
public class ManagedAction extends WidgetAction implements BoundAction {

	/** The item the action acts on: its argument. */
	@Override
	public Object getTarget() {
		return getArgument();
	}

	@Override
	public void setTarget(Object target) {
		setArgument(target);
	}

	public ManagedAction(String label) {
		super(label);
	}

	public ManagedAction(String label, Icon icon) {
		super(label, icon);
	}

	/**
	 * Without a handler of its own the action hands the event on to its target when that is an
	 * action: a menu item standing for another object's action.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// A handler, once set, always wins over the target. With neither a handler nor a listener
		// target, the inherited call does nothing.
		if (getHandler() == null && getTarget() instanceof java.awt.event.ActionListener)
			((java.awt.event.ActionListener) getTarget()).actionPerformed(e);
		else
			super.actionPerformed(e);
	}

	public ActionHandler getActionHandler() {
		return getHandler();
	}

	public void setActionHandler(ActionHandler handler) {
		setHandler(handler);
	}

}
