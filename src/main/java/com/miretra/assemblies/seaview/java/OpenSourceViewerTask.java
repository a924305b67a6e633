/*
 * Runs on the Swing thread after SourceViewerAction queues it. It unlocks the viewer lock, creates
 * the source viewer dialog once and stores it on the action for reuse, then shows it.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.util.threads.SwingTask;

class OpenSourceViewerTask extends SwingTask {

	final SourceViewerAction owner;

	OpenSourceViewerTask(SourceViewerAction sourceViewerAction) {
		owner =sourceViewerAction;
	}

	@Override
	public void run() {

		owner.languagePack.viewerLock.setLocked(false);

		if (owner.sourceViewer == null)
			owner.sourceViewer = new SourceViewerDialog(owner.languagePack.getBrowserController());

		owner.sourceViewer.setVisible(true);
	}
	
}
