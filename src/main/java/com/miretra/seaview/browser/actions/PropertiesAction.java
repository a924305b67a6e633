/*
 * Edits the settings of a local project through the language pack's indexOf call and acts on the
 * number that call returns.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Shows the settings of the open project in the edition's settings dialog. Changed settings mark
 * the project modified, and those that build another model have it loaded again.
 */
public class PropertiesAction extends BrowserAction {

	public PropertiesAction(BrowserController controller, ManagedAction action) {
		super(controller, action, NEEDS_PROJECT);
	}

	@Override
	protected void performAction() {
		// Any other loader, or none, gets a warning instead of the dialog.
		if (!(controller.getModelLoader() instanceof LocalProject)) {
			getMessageBox().showWarning("Only the settings of a local project can be edited.");
			return;
		}
		LocalProject project = (LocalProject) controller.getModelLoader();
		// The result decides what follows: 0 does nothing, any other value marks the project
		// modified, and only 1 also refreshes the views with 0 and keepLocation true, so 2, for
		// example, marks the project modified without a reload.
		int changed = controller.getClientContext().getLanguagePack().indexOf(project, controller.getApplication().getMainWindow());
		if (changed == 0)
			return;
		controller.fireEvent(BrowserController.PROJECT_MODIFIED, true);
		if (changed == 1)
			controller.refreshViews(0, true);
	}
}
