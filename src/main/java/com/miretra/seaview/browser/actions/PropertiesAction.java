package com.miretra.seaview.browser.actions;

import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

/**
 * Shows the properties of the open project: its name, and whether it has unsaved changes.
 */
public class PropertiesAction extends BrowserAction {

	public PropertiesAction(BrowserController controller, ManagedAction action) {
		super(controller, action, NEEDS_PROJECT);
	}

	@Override
	protected void performAction() {
		ModelLoader loader = controller.getModelLoader();
		getMessageBox().showInfo("Project: " + loader.getName() + "\nLoaded: " + loader.isLoaded()
				+ "\nModified: " + loader.isModified());
	}
}
