/*
 * Shows the project's exclusion list. countItems reports how many excludes there are, showDetails
 * opens a modal dialog listing them, and modelLoaded refills the same table after a model loads.
 * All three read the list through controller.getModelManager().getSettings().getExcludes() and
 * ignore the XbSettings argument.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.toolbar.DefaultToolbar;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ExcludedItemsWindowlet extends ExclusionPanel {

	private final BrowserController controller;

	/**
	 * A single table instance is shared by every dialog showDetails opens and by modelLoaded, so
	 * its rows persist between openings.
	 */
	ExcludedItemsTable excludedPanel = new ExcludedItemsTable(true);

	public ExcludedItemsWindowlet(BrowserController controller) {
		super(controller);
		this.controller = controller;
	}

	@Override
	public String getTitle() {
		return "Excluded from project";
	}

	@Override
	public int countItems(XbSettings xbs) {

		// Any exception while reaching the excludes makes the count 0 rather than propagating.
		try {
			return controller.getModelManager().getSettings().getExcludes().size();
		}
		catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void showDetails(XbSettings xbs) {

		try {
			// A new handler is built on every call, and the toolbar, the table and a popup
			// listener are registered on it for this dialog.
			BrowserMouseHandler mh = new BrowserMouseHandler(controller);
			mh.add(new DefaultToolbar());
			mh.add(excludedPanel);

			mh.add(new ExclusionPopupListener(false));

			JDialog d = new JDialog(controller.getApplication().getMainWindow(), "Excluded items from project", true);
			d.setContentPane(excludedPanel.getPanel());

			d.pack();
			d.setLocationRelativeTo(controller.getApplication().getMainWindow());

			// The rows are filled after pack, so the dialog's initial size is computed from the
			// table as it was before this call.
			excludedPanel.setItems(controller.getModelManager().getSettings().getExcludes());

			DialogDecorator.decorate(d);
			// The dialog is modal, so setVisible blocks here until the user closes it.
			d.setVisible(true);
		}
		catch (Exception e) {
			// Any failure, whether reading the settings or building the dialog, shows this message
			// box instead of the dialog.
			JOptionPane.showMessageDialog(controller.getApplication().getMainWindow(),
					"Error occured while retreiving the excluded item information", "Excluded item information not available",
					JOptionPane.OK_OPTION);
		}
	}

	@Override
	public void modelLoaded(ModelLoader loader) {
		super.modelLoaded(loader);

		// Read the exclusions only after the pending events have been processed
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// On failure the stack trace is printed and the table keeps whatever rows it
					// held before.
					excludedPanel.setItems(controller.getModelManager().getSettings().getExcludes());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
