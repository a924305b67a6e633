/*
 * Prepares and runs a snapshot publish of the open project. publish fills one PublishSnapshotJob
 * request from the controller: environment, project, source settings, architecture and
 * specification models with their runtimes, and the active view. If the project has a depot proxy,
 * PublishToDepot loads that depot and shows a single settings panel. Otherwise a two-panel wizard
 * lets the user choose a target. Either dialog ends in runWithDialog. Unless it is cancelled, that
 * starts PublishThread, which publishes through the session publisher and then, on the GUI thread,
 * may offer to associate the project with the published depot.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.foundation.layering.runtime.ArchitectureRuntime;
import com.miretra.foundation.layering.runtime.SpecificationRuntime;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.publish.PublishSnapshotJob;
import com.miretra.util.errors.AbortedException;
import com.miretra.util.threads.Task;
import com.miretra.util.xml.StateException;
import com.miretra.widgets.GuiUtils;
import com.miretra.widgets.actions.ActionSpec;
import com.miretra.widgets.dialogs.MessageBox;
import com.miretra.widgets.settings.BaseDialog;
import com.miretra.widgets.settings.SettingsDialog;
import com.miretra.widgets.wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class PublishAction extends BrowserAction {

	public PublishAction(BrowserController controller, ActionSpec mainAction) {
		super(controller, mainAction, 3);
	}

	@Override
	public void perform() {
		if (controller.isProjectOpen()) {

			// The open project must be a LocalProject; any other project type fails this cast.
			LocalProject projModel = (LocalProject)controller.getProject();

			publish(projModel, projModel.getDepotProxy());

		}
	}

	private void publish(LocalProject projModel, DepotProxy depotProxy) {

		// Hidden items block publishing entirely, and no job or dialog is created.
		if (controller.getProject() != null && controller.getProject().hasHiddenItems(false)) {

			this.getMessageBox().showInfo("Cannot publish because some items are hidden.\n"
					+ "Please unhide all to proceed.");

		} else {

			PublishSnapshotJob publishSprite = new PublishSnapshotJob(controller.getApplication());
			publishSprite.getRequest().setEnvironment(controller.getSession().getEnvironment());

			publishSprite.getRequest().setProject(controller.getProject());
			publishSprite.getRequest().setSourceSettings(controller.getProject().getSourceSettings());

			// Transformations are sent only when the active view is not custom.
			if (!controller.getViewManager().getActiveView().isCustom())
				publishSprite.getRequest().setTransformations(controller.getProject().getTransformations());

			// Both runtimes are built from diagram 0 of their model with the session environment; a
			// project without diagrams publishes neither.
			if (controller.getArchitecture().getModel() != null) {
				publishSprite.getRequest().setArchitecture(controller.getArchitecture().getModel());
				publishSprite.getRequest().setArchitectureRuntime(new ArchitectureRuntime(
						controller.getArchitecture().getModel().getDiagram(0), controller.getSession().getEnvironment()));
			}
			if (controller.getSpecification().getModel() != null) {
				publishSprite.getRequest().setSpecification(controller.getSpecification().getModel());
				publishSprite.getRequest().setSpecificationRuntime(new SpecificationRuntime(
						controller.getSpecification().getModel().getDiagram(0), controller.getSession().getEnvironment()));
			}

			publishSprite.getRequest().setView(controller.getViewManager().getActiveView());

			// With an associated depot, the flow continues in the PublishToDepot callbacks below.
			// Without one, the wizard asks for a target.
			if (depotProxy != null) {
				(new PublishToDepot(projModel, publishSprite)).start();
			}
			else {

				// The target panel comes before the settings panel. This settings panel gets a
				// null listener, unlike the one built in onDepotOpened.
				List panels = new ArrayList();
				panels.add(new PublishTargetPanel(controller, projModel));
				panels.add(new PublishSettingsPanel(controller, null));

				WizardDialog sd = new WizardDialog(controller.getApplication().getMainWindow(), panels,
						false);

				sd.setTitle("Publish");

				runWithDialog(sd, publishSprite);

			}
		}

	}

	/**
	 * Loads the project's associated depot through DepotLoader and continues the publish from its
	 * callbacks. Each failure callback, once confirmed, and the action event call publish again
	 * with a null proxy, which switches to the wizard path.
	 */
	private class PublishToDepot extends DepotLoader implements ActionListener {

		final PublishSnapshotJob publisher;
		/**
		 * Holds the local project being published, not a Depot.
		 */
		final LocalProject depot;

		PublishToDepot(LocalProject depot, PublishSnapshotJob publishSprite) {
			super(PublishAction.this.controller, depot.getDepotProxy());

			this.publisher = publishSprite;
			this.depot = depot;
		}

		@Override
		protected void onDepotOpened(Repository repository, Depot depot) {

			GuiUtils.setBusy(true);

			// The job targets the opened repository and depot. PublishThread later rebuilds a
			// DepotProxy from these two values.
			publisher.getRequest().setRepository(repository);
			publisher.setDepotName(depot.getName());

			// Passing this as the listener lets the settings panel trigger actionPerformed, which
			// falls back to the wizard.
			PublishSettingsPanel ps = new PublishSettingsPanel(PublishAction.this.controller, this);
			ps.setPublishJob(publisher);

			BaseDialog sd = new SettingsDialog(PublishAction.this.controller.getApplication().getMainWindow(), ps, false);
			sd.setTitle("Publish");

			runWithDialog(sd, publisher);

		}

		@Override
		protected void onDepotNotFound(Repository repository, String depotName) {

			// A missing depot is not fatal: confirming publishes without the association.
			String message = "<html>Bad association: project '" + depotName
					+ "' not found<br><br>Continue anyway?";

			if (PublishAction.this.getMessageBox().confirm(message)) {
				publish(depot, null);
			}

		}

		@Override
		protected void onRepositoryFailed(RepositoryProxy rProxy, Exception exception) {

			String message = "<html>Bad association: failed to "
					+ "open the repository at "
					+ rProxy.getDisplayName()
					+ ".<br><br>Continue anyway?";

			if (PublishAction.this.getMessageBox().confirm(message)) {
				publish(depot, null);
			}

		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Re-enters publish with no proxy, so the target wizard is shown instead of the depot
			// dialog.
			publish(depot, null);
		}

	}

	/**
	 * isCancelled is read right after showDialog returns. Only an uncancelled dialog starts the
	 * background publish.
	 */
	private void runWithDialog(BaseDialog sd, final PublishSnapshotJob publishSprite) {

		sd.showDialog(publishSprite);

		if (!sd.isCancelled()) {
			(new PublishThread(publishSprite)).start();
		}

	}

	/**
	 * Runs the publish off the GUI thread and reports the outcome back through
	 * GuiUtils.invokeLater.
	 */
	private class PublishThread extends Task {

		final PublishSnapshotJob publisher;

		PublishThread(PublishSnapshotJob publishSprite) {

			this.publisher = publishSprite;

		}

		@Override
		protected void execute() {

			try {

				if (false) {
					throw (AbortedException) null;
				}

				// This call blocks the task until publishing ends. Only after it returns is the
				// completion dialog queued.
				PublishAction.this.controller.getSession().getPublisher().publish(publisher);

				GuiUtils.invokeLater(new Runnable() {

					@Override
					public void run() {

						MessageBox box = new MessageBox("Publish", PublishAction.this.controller.getApplication().getMainWindow());

						try {

							if (false) {
								throw (StateException) null;
							}

							final LocalProject depot = (LocalProject)publisher.getRequest().getProject(true);
							// Builds the proxy of the publish target from the repository URL and
							// the depot name set on the job.
							final RepositoryProxy rpFrom = new RepositoryProxy(publisher.getRequest().getRepository(true).getURL());
							final DepotProxy dp = new DepotProxy(rpFrom, publisher.getDepotName());

							// equals returns false when the project has no association or a
							// different one, so only a new target triggers the question.
							if (!dp.equals(depot.getDepotProxy())) {

								String title = "<html>Publish complete.<br><br>"
										+ "Would you like to <i>associate</i> your local project with the repository <br>"
										+ "project " + dp + "?<br><br>"
										+ "That way, whenever you want to publish, we'll know which repository <br>"
										+ "project you want to publish to. <br><br>" +
										"<b>Note:</b> Association also opens the door to other version-related <br>"
										+ "features such as structural differencing (menu <b>Project/What's new?</b>)";

								if (box.confirm(title)) {

									// Storing the proxy makes the next perform take the
									// PublishToDepot path.
									depot.setDepotProxy(dp);

								}

							}
							else {
								box.showInfo("Publish complete.");
							}

						} catch (StateException e) {

							// The publish itself has already finished at this point, so a state
							// error while checking the association still ends in a success
							// message.
							HeadwayLogger.info("Unexpected state error in PublishThread. Not critical...");

							box.showInfo("Publish complete.");

						}

					}

				});


			} catch (AbortedException e) {

			}
			catch (final Exception e) {

				GuiUtils.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Any failure other than an abort is reported on the GUI thread together
						// with the exception.
						PublishAction.this.controller.getApplication().getMessageBoxFactory().showError("An error occurred during publishing", e);
					}
				});

			}

		}

	}

}
