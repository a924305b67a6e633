/*
 * Asks the controller to close the open project, passing null as the argument of closeProject.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Closes the open project.
 */
public class CloseAction extends BrowserAction {

	public CloseAction(BrowserController controller, ManagedAction action) {
		super(controller, action, NEEDS_PROJECT);
	}

	@Override
	protected void performAction() {
		controller.closeProject(null);
	}
}
