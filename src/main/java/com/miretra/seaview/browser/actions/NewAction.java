/*
 * Asks the language pack for a new local project through findOption, with the main window and the
 * key "new", and opens the result through the controller.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Starts a new project through the edition's new-project wizard: the project it sets up opens,
 * with no file yet (Save asks for one).
 */
public class NewAction extends BrowserAction {

	public NewAction(BrowserController controller, ManagedAction action) {
		super(controller, action, 0);
	}

	@Override
	protected void performAction() {
		LocalProject project = controller.getClientContext().getLanguagePack()
				.findOption(controller.getApplication().getMainWindow(), "new");
		// A null result leaves the open project as it is.
		if (project == null)
			return;
		// Marked modified before it is opened, since the project has no file until it is saved.
		project.setModified(true);
		controller.openProject(project);
	}
}
