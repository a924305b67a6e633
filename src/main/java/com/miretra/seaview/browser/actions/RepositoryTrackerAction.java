/*
 * Finds the repository association of a local project and passes the repository's URL, as a
 * string, to ExternalLauncher along with the main window.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.util.ExternalLauncher;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Opens the web application of the repository the open project is associated with.
 */
public class RepositoryTrackerAction extends BrowserAction {

	public RepositoryTrackerAction(BrowserController controller, ManagedAction action) {
		super(controller, action, NEEDS_PROJECT);
	}

	@Override
	protected void performAction() {
		DepotProxy associate = controller.getModelLoader() instanceof LocalProject
				? ((LocalProject) controller.getModelLoader()).getAssociate() : null;
		// Three cases give the same warning: a loader that is not local or has no association, an
		// association without a repository proxy, and a repository with no URL.
		if (associate == null || associate.rp == null || associate.rp.getURL() == null) {
			getMessageBox().showWarning("The project is not associated with a repository.");
			return;
		}
		ExternalLauncher.launch(controller.getApplication().getMainWindow(), associate.rp.getURL().toString());
	}
}
