/*
 * Shows an open-file chooser over the main window and hands the chosen file to the controller.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ManagedAction;

import javax.swing.JFileChooser;

/**
 * Opens a local project file the user picks.
 */
public class OpenLocalAction extends BrowserAction {

	public OpenLocalAction(BrowserController controller, ManagedAction action) {
		super(controller, action, 0);
	}

	@Override
	protected void performAction() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Open project");
		// Only the approve button opens a file; cancelling does nothing. A new chooser is made on
		// each run, so it always starts in its default directory.
		if (chooser.showOpenDialog(controller.getApplication().getMainWindow()) == JFileChooser.APPROVE_OPTION)
			controller.openProjectFile(chooser.getSelectedFile());
	}
}
