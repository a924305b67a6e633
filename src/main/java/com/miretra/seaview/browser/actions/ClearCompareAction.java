/*
 * Clears the comparison by setting the controller's comparison snapshot to null; like the other
 * project actions, it is built with NEEDS_PROJECT.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Removes the what's-new comparison: the open project is no longer compared with a snapshot.
 */
public class ClearCompareAction extends BrowserAction {

	public ClearCompareAction(BrowserController controller, ManagedAction action) {
		super(controller, action, NEEDS_PROJECT);
	}

	@Override
	protected void performAction() {
		controller.setComparison(null);
	}
}
