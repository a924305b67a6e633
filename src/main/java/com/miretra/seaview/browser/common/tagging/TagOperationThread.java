/*
 * Runs as a Task: applies the tagger with the busy indicator on, and logs and stops on a runtime
 * failure. When the tagger reports changes, it posts to the GUI thread a helpers-and-decoration
 * change followed by the project-tagged event.
 */
package com.miretra.seaview.browser.common.tagging;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.tagging.Tagger;
import com.miretra.util.threads.Task;
import com.miretra.widgets.GuiUtils;

/**
 * Runs a tagger (its tag set already given) off the event thread. When it changed tags or flags,
 * the views are told the tags changed and the window's listeners that the project was tagged.
 */
public class TagOperationThread extends Task {

	private final BrowserController controller;

	private final Tagger tagger;

	public TagOperationThread(BrowserController controller, Tagger tagger) {
		this.controller = controller;
		this.tagger = tagger;
	}

	@Override
	protected void execute() {
		GuiUtils.setBusy(true);
		try {
			tagger.applyTags();
		} catch (RuntimeException e) {
			HeadwayLogger.error("Tagging failed: " + e.getMessage());
			HeadwayLogger.logStackTrace(e);
			// A failed run fires no events; the finally block still clears the busy state first.
			return;
		} finally {
			GuiUtils.setBusy(false);
		}
		if (!tagger.hasChanges())
			return;
		GuiUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				ModelLoader loader = controller.getModelLoader();
				// The project may have been closed before this runs; in that case nothing is
				// fired.
				if (loader == null)
					return;
				controller.fireChange(new ChangeSet(ChangeSet.HELPERS | ChangeSet.DECORATION));
				controller.fireProjectTagged(loader);
			}
		});
	}
}
