/*
 * Specialises ExclusionPanel for transformed elements by supplying a title, a count and a details
 * view. showDetails opens a modal dialog listing the items in a TransformedItemsTable, with a
 * browser mouse handler and a default tool bar attached.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.toolbar.DefaultToolbar;

import javax.swing.JDialog;

public class TransformedWindowlet extends ExclusionPanel {


	public TransformedWindowlet(BrowserController controller) {

		super(controller);

	}

	@Override
	public String getTitle() {
		// Built from the config's element label in lower case; for example, a label of "Classes"
		// gives "Transformed classes".
		return "Transformed " + controller.getProject().getConfig().getElementLabel().toLowerCase();
	}

	@Override
	public int countItems(XbSettings xbb) {
		// xbb must be non-null here, unlike TransformedItemsTable.loadItems, which accepts null.
		return xbb.countTransformed();
	}

	@Override
	protected void showDetails(XbSettings xbb) {
		TransformedItemsTable table = new TransformedItemsTable();

		BrowserMouseHandler mouseHandler = new BrowserMouseHandler(controller);
		mouseHandler.setToolbar(new DefaultToolbar());
		mouseHandler.attachTo(table);

		//and a dialog window
		JDialog dialog = new JDialog(controller.getApplication().getMainWindow(), "Transformed items", true);
		dialog.setContentPane(table.createScrollPane());
		dialog.pack();

		dialog.setLocationRelativeTo(controller.getApplication().getMainWindow());
		DialogDecorator.decorate(dialog);

		table.loadItems(xbb);
		// Rows are loaded just before showing. setVisible on this modal dialog blocks, so
		// showDetails returns only after the dialog is closed.
		dialog.setVisible(true);

	}

}
