/*
 * Reloads the open project's model by starting a new load task on the controller's model loader,
 * and is enabled only while a project is open.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Reloads the model of the open project from its code.
 */
public class RefreshAction extends BrowserAction {

	public RefreshAction(BrowserController controller, ManagedAction action) {
		super(controller, action, NEEDS_PROJECT);
	}

	@Override
	protected void performAction() {
		// An inner task instance, bound to this controller's model loader.
		controller.getModelLoader().new LoadModelTask().start();
	}
}
