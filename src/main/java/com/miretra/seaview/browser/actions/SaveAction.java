/*
 * Writes a local project to its file, asking for a file first when saveAs is set or the project
 * has none; it then adds the project to the controller's history and fires PROJECT_SAVED.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

import javax.swing.JFileChooser;

/**
 * Saves the open project to its file; "save as", or a project without a file, asks for the file
 * first.
 */
public class SaveAction extends BrowserAction {

	private final boolean saveAs;

	public SaveAction(BrowserController controller, ManagedAction action, boolean saveAs) {
		super(controller, action, NEEDS_PROJECT);
		this.saveAs = saveAs;
	}

	@Override
	protected void performAction() {
		if (!(controller.getModelLoader() instanceof LocalProject)) {
			getMessageBox().showWarning("Only a local project can be saved.");
			return;
		}
		LocalProject project = (LocalProject) controller.getModelLoader();
		// A cancelled chooser returns before setFile, so the project keeps its old file and is not
		// saved.
		if (saveAs || project.getFile() == null) {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(saveAs ? "Save project as" : "Save project");
			if (chooser.showSaveDialog(controller.getApplication().getMainWindow()) != JFileChooser.APPROVE_OPTION)
				return;
			// The chosen file replaces the project's file before saving, so later plain saves go
			// to it.
			project.setFile(chooser.getSelectedFile());
		}
		project.save();
		// A saved project is one of the recent local projects, so File > Open lists it.
		controller.getHistory().add(project);
		// Fired with false, while PropertiesAction fires PROJECT_MODIFIED with true.
		controller.fireEvent(BrowserController.PROJECT_SAVED, false);
	}
}
