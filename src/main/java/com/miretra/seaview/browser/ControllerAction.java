/*
 * Adapts ActionHandler so subclasses get the controller and whether the action was enabled when it
 * was performed.
 */
package com.miretra.seaview.browser;

import com.miretra.widgets.actions.ActionHandler;

import javax.swing.Action;

/**
 * Action handler bound to a browser controller; it is told whether the action was enabled.
 */
public abstract class ControllerAction extends ActionHandler {

	protected final BrowserController controller;

	protected ControllerAction(BrowserController controller) {
		this.controller = controller;
	}

	@Override
	public void perform(Action action) {
		// A null action has no state to read, so it counts as enabled.
		performAction(action, action == null || action.isEnabled());
	}

	public abstract void performAction(Action action, boolean enabled);
}
