package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.actions.BaseAction;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * action that opens the Java source viewer
 */
class SourceViewerAction extends BaseAction {

	/**
	 * the viewer dialog, created on first use
	 */
	SourceViewerDialog sourceViewer = null;

	/**
	 * Also read by OpenSourceViewerTask to reach the browser controller and the viewer lock.
	 */
	final JLanguagePack languagePack;

	SourceViewerAction(JLanguagePack languagePack) {
		super(languagePack.getBrowserController().getApplication().getActionFactory().create(
				"Source viewer", languagePack.getActionIcon()));
		this.languagePack = languagePack;

	}

	@Override
	public void actionPerformed(Action action) {
		// Opening is deferred to a later Swing event, so the dialog is built outside this action's
		// handling.
		SwingUtilities.invokeLater(new OpenSourceViewerTask(this));
	}

}
