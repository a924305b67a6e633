/*
 * Runs one model build, either on the calling thread or as a separate thread, and reports its
 * progress through a shared `BuildResult`. `build()` creates the result and stores it in the
 * `results` map under `buildId`. `run()` looks that entry up, then loads or reuses the model
 * according to `parsingType`. It then applies any diagrams, physical spec and restructuring
 * actions held by an associated depot, creates a view for the current view root if there is none,
 * and builds the physical layering. `percentDone` climbs through 10, 40, 60 and 80 and ends at
 * 100, and user messages go to the optional responder.
 */
package com.brivimex.api.build;

import com.miretra.foundation.layout.ModelLayoutSettings;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.runtime.LayeringListener;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.PhysicalLayeringSystem;
import com.miretra.foundation.restructuring.api.ActionLists;
import com.miretra.foundation.restructuring.core.RestructureSystem;
import com.miretra.foundation.restructuring.core.Restructurer;
import com.miretra.foundation.restructuring.core.RestructuringBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.application.S101;
import com.miretra.util.Constants;
import com.miretra.util.progress.ProgressAdapter;
import com.miretra.util.progress.ProgressStep;
import com.miretra.util.progress.ProgressTask;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.responders.ICommandResponse;

import java.util.Map;

class ControllerBuilder extends Thread {

	/**
	 * Static, so this one listener object is shared by every builder, and it is added to the
	 * physical layering system on each run that builds one.
	 */
	protected static final LayeringListener runtimeListener = new LayeringListener();

	private final ModelLoader project;
	private final Map<Integer, BuildResult> results;
	private final String parsingType;
	private final boolean forceParse;
	private final String buildName;
	private final int buildId;
	private final ICommandResponse responder;
	private final boolean includeActions;

	/**
	 * Only stores its arguments; no work happens until `build` is called.
	 */
	public ControllerBuilder(String buildName, ModelLoader project,
			Map<Integer, BuildResult> results, String parsingType,
			boolean forceParse, boolean includeActions, int buildId,
			ICommandResponse responder) {
		super();
		this.buildName = buildName;
		this.project = project;
		this.results = results;
		this.parsingType = parsingType;
		this.forceParse = forceParse;
		this.includeActions = includeActions;
		this.buildId = buildId;
		this.responder = responder;
	}

	/**
	 * Returns the result at once in both modes; in the threaded mode the caller polls the same
	 * object that `run` keeps updating. The benchmark is popped in `finally`, so the push and pop
	 * stay balanced even if the synchronous `run` throws.
	 */
	public BuildResult build(boolean waitToComplete) {

		String benchMark = "ControllerBuilder.execute() "
				+ waitToComplete;
		Constants.pushBenchmark(benchMark);
		try {
			// The fifth argument is true only when a project is given but it has no current model
			// loaded.
			BuildResult result = new BuildResult(buildName, buildId,
					parsingType, waitToComplete,
					((project != null) && (project.getCurrentModel() == null)),
					"build", forceParse);
			result.setBuildNo(S101.getVersion().toString());
			if (S101.getLicenseSpace() != null) {
				result.setMachineID(S101.getLicenseSpace().getMachineID());
				result
						.setLicenseText(S101.getLicenseSpace().getLicenseText());
			}
			// Must happen before `run` or `start`, because `run` finds the result by `buildId` and
			// returns without doing anything when it is absent; an earlier result with the same id
			// is replaced.
			results.put(buildId, result);
			// True runs the build on the caller's thread. False starts this thread, which Java
			// allows only once per `Thread` object, so a builder cannot be started asynchronously
			// twice.
			if (waitToComplete) {
				run();
			} else {
				this.start();
			}
			return result;
		} finally {
			Constants.popBenchmark(benchMark);
		}
	}

	/**
	 * Messages are dropped when no responder was given.
	 */
	private void broadcast(String text) {
		if (responder != null) {
			responder.broadcastUserMessage(text);
		}
	}

	/**
	 * Each step-progress callback adds 1 to `percentDone` while it is below 40. Starting from the
	 * 10 that `run` sets, 30 steps bring it to 40, and later steps leave it there until `run` sets
	 * 40 itself.
	 */
	private class ProgressListener extends ProgressAdapter {
		@Override
		public void onStepProgress(ProgressStep step) {
			BuildResult buildResult = results.get(buildId);
			if (buildResult.getPercentDone() < 40) {
				buildResult.setPercentDone(buildResult.getPercentDone() + 1);
			}
			broadcast(step + " " + step.getCurrent() + " of " + step.getTotal() + ".");

		}

		@Override
		public void onTaskStarted(ProgressTask task) {
			broadcast(task + " started.");
		}

		@Override
		public void onTaskFinished(ProgressTask task) {
			broadcast(task
					+ " finished. Click Home button above to view the Structure Map.");
		}

		@Override
		public void onStepStarted(ProgressStep step) {
			broadcast(step + " started.");
		}

		@Override
		public void onStepFinished(ProgressStep step) {
			broadcast(step
					+ " finished. Click Home button above to view the Structure Map.");
		}
	}

	/**
	 * Synchronized on the builder, so two calls of `run` on the same instance execute one after
	 * the other.
	 */
	@Override
	public synchronized void run() {
		BuildResult buildResult = results.get(buildId);
		if (buildResult == null) {
			return;
		}
		try {
			buildResult.setPercentDone(10);
			ViewRoot viewRoot = AppFactory.current().getViewRoot();
			// Dispatch on parsing type. "bypass" reuses the loaded model, "incremental" loads with
			// mode 1, "full" and "snapshot" load with mode 0, and "clean" releases the model and
			// stops. Any other value throws, and the outer catch records it as a build error.
			// Early returns still pass through the `finally` that sets 100.
			if ("bypass".equals(parsingType)) {
				if ((project == null) || (project.getCurrentModel() == null)) {
					HeadwayLogger.info("PARSING_BYPASS resulted in skip as no project or xbase loaded");
					return;
				}
				// With bypass, forcing a parse only marks the current model inactive; no load task
				// runs.
				if (this.forceParse) {
					project.getCurrentModel().setActive(false);
				}
				HeadwayLogger.info("PARSING_BYPASS validated so parsing will be bypassed");
			} else if ("incremental".equals(parsingType)) {
				ModelLoader.LoadModelTask task = project.new LoadModelTask(1, forceParse);
				task.addListener(new ProgressListener());
				task.execute();
			} else if ("full".equals(parsingType)
					|| "snapshot".equals(parsingType)) {
				ModelLoader.LoadModelTask task = project.new LoadModelTask(0, forceParse);
				task.addListener(new ProgressListener());
				task.execute();
			} else if ("clean".equals(parsingType)) {
				if (project != null) {
					project.releaseModel(0);
				}
				return;
			} else {
				throw new IllegalArgumentException(
						"Unknown argument for parsing type: " + parsingType);
			}

			buildResult.setPercentDone(40);
			// Failures from here on are recorded as a "Cannot perform analysis" error and do not
			// reach the outer handler.
			try {
				LayeringSystem layeringSystem = new LayeringSystem(AppFactory
						.current());
				// Starts from the project's own restructure system; it is replaced below only when
				// the depot holds actions.
				RestructureSystem rsys = project.getSettings()
						.getRestructureSystem();

				// With an associate, the depot is looked up by name in the opened repository. If
				// no depot of that name is found, settings stay as they are.
				DepotProxy associate = project.getSettings().getAssociate();
				if (associate != null) {
					ModelContext context = AppFactory.current();
					Depot depot = associate.rp.open(context)
							.findDepotByName(associate.depotName);
					if (depot != null) {
						if (depot.getDiagramsAsElement() != null) {
							layeringSystem.loadDiagrams(com.miretra.assemblies.seaview.headless.JdomBridge.toJdom1(depot
									.getDiagramsAsElement()));
							project.getSettings().setLayeringSystem(layeringSystem);
						}
						if (depot.getSpecAsElement() != null) {
							PhysicalLayeringSystem physicalSystem = new PhysicalLayeringSystem(
									AppFactory.current());
							physicalSystem.loadSpec(depot.getSpecAsElement());
							project.getSettings().setPhysicalLayeringSystem(physicalSystem);
						}
						if (depot.getActionsAsElement() != null) {
							rsys = new RestructureSystem(depot
									.getActionsAsElement());
						}

					}
				} else {
					HeadwayLogger.info("Using local project only, no repo.");
				}
				buildResult.setPercentDone(60);

				// Actions reach `createView` only when the restructure system is enabled, has at
				// least one action, mapping or refactoring, and `includeActions` is set. The
				// system is stored in settings whenever it has entries, even if `includeActions`
				// is false.
				Restructurer actions = null;
				if (rsys != null && rsys.isEnabled()) {
					ActionLists lists = rsys.getRestructurer()
							.collectActions(null);
					if (lists.getList().getList().size() > 0
							|| lists.getMappings().getList().size() > 0
							|| lists.getRefactorings().getList().size() > 0) {
						project.getSettings().setRestructureSystem(rsys);
						if (includeActions) {
							actions = rsys.getRestructurer();
						}
					}
				}
				XbSettings settings = project.getCurrentModel();
				HiViewContext view = project.getView(viewRoot);
				// A view already registered for this root is reused as is, so restructuring
				// actions and layout only take effect when a new view is created.
				if (view == null) {
					// no view for this root yet: build one
					ModelLayoutSettings layout = AppFactory.current().getDepotModel().getLayoutSettings(
							false,
							project.getSettings().getLayoutKey());
					view = RestructuringBuilder
							.createView(settings, view, viewRoot, project
									.getSettings(), null, actions, layout);
					project.closeOthers((HiViewContext) null);
					project.putView(viewRoot, view);
				}
				buildResult.setPercentDone(80);
				// Uses whatever physical layering system is in settings, which may be one stored
				// by an earlier run. It is built against the owner context's model and the view,
				// then refreshed.
				if (project.getSettings().getPhysicalLayeringSystem() != null) {
					LayeringSystem physicalLayeringSystem = project
							.getSettings().getPhysicalLayeringSystem();
					physicalLayeringSystem.addListener(runtimeListener);
					physicalLayeringSystem.build(project.getOwnerContext()
							.getModel(), view);
					physicalLayeringSystem.refresh();
				}
			} catch (Exception ex) {
				HeadwayLogger.warning("Exception in repo or project access..."
						+ ex.getMessage());
				buildResult.setError("Cannot perform analysis. Possibly corrupt data ("
						+ ex.getMessage() + "). Skipping.");
			}
		} catch (Exception t) {
			HeadwayLogger.error("Error creating issues " + t.toString());
			HeadwayLogger.logStackTrace(t);
			buildResult.setError(new String("Build error: " + t.toString()));
			return;
		} finally {
			// Runs on every path after the lookup, including early returns and both error paths,
			// so a poller always sees completion at 100.
			buildResult.setPercentDone(100);
		}
	}

}
