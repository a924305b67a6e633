/*
 * Runs the repository open and the depot lookup inside execute, then posts exactly one of three
 * abstract callbacks to the event thread with invokeLater. The busy indicator is set on entry and
 * cleared inside that posted runnable, so it stays on until the subclass is about to react.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.util.threads.Task;
import com.miretra.widgets.GuiUtils;

/**
 * Opens the repository of a depot association on its own thread, then reports on the event
 * thread: the depot opened, the repository has no such depot, or the repository failed to open.
 */
public abstract class DepotOpener extends Task {

	protected final BrowserController controller;

	protected final DepotProxy depotProxy;

	protected DepotOpener(BrowserController controller, DepotProxy depotProxy) {
		this.controller = controller;
		this.depotProxy = depotProxy;
	}

	@Override
	protected void execute() {
		// Read before the try so that the catch branch can still name the repository and hand it
		// to onRepositoryFailed.
		final RepositoryProxy rp = depotProxy.rp;
		GuiUtils.setBusy(true);
		try {
			final Repository repository = rp.open(controller.getClientContext().getLanguagePack());
			// A null lookup result leads to onDepotNotFound rather than to the failure path; an
			// exception here, like one from open, takes the failure path.
			final Depot depot = repository.findDepotByName(depotProxy.depotName);
			GuiUtils.invokeLater(new Runnable() {
				@Override
				public void run() {
					GuiUtils.setBusy(false);
					if (depot != null)
						onDepotOpened(repository, depot);
					else
						onDepotNotFound(repository, depotProxy.depotName);
				}
			});
		} catch (final Exception e) {
			// The failure is only logged at info level; the subclass decides what the user sees.
			HeadwayLogger.info("Could not open the repository " + rp.getDisplayName() + ": " + e);
			GuiUtils.invokeLater(new Runnable() {
				@Override
				public void run() {
					GuiUtils.setBusy(false);
					onRepositoryFailed(rp, e);
				}
			});
		}
	}

	/** The repository opened and holds the depot. */
	protected abstract void onDepotOpened(Repository repository, Depot depot);

	/** The repository opened but holds no depot of the name. */
	protected abstract void onDepotNotFound(Repository repository, String depotName);

	/** The repository could not be opened. */
	protected abstract void onRepositoryFailed(RepositoryProxy repositoryProxy, Exception exception);
}
