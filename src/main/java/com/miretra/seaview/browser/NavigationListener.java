/*
 * Routes the up, back and forward actions to whichever regional controller is current when the
 * action fires, looking it up anew on each call.
 */
package com.miretra.seaview.browser;

import com.miretra.widgets.actions.ActionHandler;

import javax.swing.Action;

/**
 * Serves the up, back and forward actions: hands each to the current regional controller, which
 * moves its navigation.
 */
public class NavigationListener extends ActionHandler {

	private final BrowserController controller;

	public NavigationListener(BrowserController controller) {
		this.controller = controller;
	}

	@Override
	public void perform(Action action) {
		RegionalController rc = controller.getCurrentRegionalController();
		// With no current regional controller the action is dropped.
		if (rc != null)
			rc.onAction(action);
	}
}
