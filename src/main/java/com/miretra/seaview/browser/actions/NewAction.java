package com.miretra.seaview.browser.actions;

import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ProjectLoader;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

import javax.swing.JFileChooser;

/**
 * Starts a new project: the user names its file, and the project opens with the edition's
 * default settings.
 */
public class NewAction extends BrowserAction {

	public NewAction(BrowserController controller, ManagedAction action) {
		super(controller, action, 0);
	}

	@Override
	protected void performAction() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("New project");
		if (chooser.showSaveDialog(controller.getApplication().getMainWindow()) != JFileChooser.APPROVE_OPTION)
			return;
		ProjectLoader loader = controller.getClientContext().getLanguagePack().getProjectLoader();
		controller.openProject(new LocalProject(controller.getClientContext().getLanguagePack(),
				chooser.getSelectedFile(), loader.getDefaultSettings()));
	}
}
