/*
 * Shows the window's search dialog, creating it the first time the action runs with the controller
 * and with the main window as its owner.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.search.SearchDialog;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Opens the search dialog, to find items of the open project by name.
 */
public class FindNodeAction extends BrowserAction {

	private SearchDialog dialog;

	public FindNodeAction(BrowserController controller, ManagedAction action) {
		super(controller, action, NEEDS_PROJECT);
	}

	@Override
	protected void performAction() {
		// One dialog per window, kept between uses so it keeps its last search.
		if (dialog == null)
			dialog = new SearchDialog(controller, controller.getApplication().getMainWindow());
		// Each run shows the same dialog again, also after the user has closed it.
		dialog.setVisible(true);
	}
}
