/*
 * applyChanges asks the pane's restructurer whether a redo is possible, then performs it. A
 * returned error text is shown in a warning dialog; otherwise addLayerItems runs. Exceptions are
 * logged and shown in the same kind of dialog. Dialogs are always posted with invokeLater, so they
 * open on the event thread whichever thread runs the action.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Model;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Redoes the latest undone restructuring of the current action list. Nothing happens when there
 * is none; a refusal is shown over the window; after a redo every layer item is attached.
 */
public class RedoAction extends AbstractLayerAction {

	protected final BrowserView browser;

	RedoAction(BrowserView browser, Model model) {
		super(model);
		this.browser = browser;
	}

	@Override
	public boolean isCreating() {
		return true;
	}

	@Override
	public void applyChanges() {
		try {
			// Checking canRedo first turns an empty redo history into a silent no-op, without
			// calling redo at all.
			if (!browser.getPane().getRestructurer().getController().getState().canRedo())
				return;
			// redo reports a refusal by returning a non-null message; null means the redo was
			// done.
			final String error = browser.getPane().getRestructurer().redo();
			if (error != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), error, "Redo",
								JOptionPane.WARNING_MESSAGE);
					}
				});
			} else
				addLayerItems();
		} catch (Exception e) {
			HeadwayLogger.info("[Error] " + e.getMessage());
			HeadwayLogger.logStackTrace(e);
			// The dialog shows the exception's message, which is null for exceptions built without
			// one.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(), e.getMessage(), "Redo",
							JOptionPane.WARNING_MESSAGE);
				}
			});
		}
	}
}
