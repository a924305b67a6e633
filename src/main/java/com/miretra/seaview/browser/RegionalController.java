package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.StructureDiff;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.hiView.ViewSelection;
import com.miretra.foundation.hiView.cells.CellLayer;
import com.miretra.foundation.layering.runtime.ArchitectureChecker;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.metrics.MetricsBuilder;
import com.miretra.foundation.metrics.MetricsSet;
import com.miretra.foundation.metrics.ThresholdMetric;
import com.miretra.foundation.restructuring.engine.HiViewFactory;
import com.miretra.foundation.restructuring.engine.ModelTransform;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.HiViewChangeListener;
import com.miretra.seaview.browser.interaces.HiViewListener;
import com.miretra.seaview.browser.interaces.NavigationListener;
import com.miretra.seaview.browser.interaces.NodeSetOps;
import com.miretra.util.History;
import com.miretra.util.progress.CancelledException;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.SwingSupport;
import com.miretra.widgets.actions.ManagedAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Per-view controller owned by a BrowserController. It holds the load state of one hiview, the
 * navigation history and the listeners. It registers itself with the controller at the end of
 * construction, once all fields are set.
 */
public class RegionalController implements BrowserContext {

	protected final BrowserController controller;

	private final List<HiViewListener> hiViewListeners = new ArrayList<HiViewListener>();

	private final List<HiViewChangeListener> changeListeners = new ArrayList<HiViewChangeListener>();

	private final List<NavigationListener> broadcastListeners = new ArrayList<NavigationListener>();

	protected final History history = new History(20);

	public final ManagedAction upAction, backAction, forwardAction;

	/**
	 * Never null: it starts as a NullNavigationListener and setNavigationPolicy rejects null, so
	 * callers dereference it without checks.
	 */
	private NodeSetOps navigationPolicy = new NullNavigationListener();

	private BrowserEvent currentNavigation = null;

	/**
	 * Load state of the model. States: 0 - not loaded, 1 - loading, 2 - loaded.
	 */
	int loadState = 0;

	/**
	 * HiView retrieval spec.
	 */
	private ViewRoot hiViewSpec;

	/**
	 * The loaded view.
	 */
	private HiViewContext hiView = null;

	/**
	 * Navigation to apply once a view is open. applyPendingState clears it. When it is null,
	 * onHiViewOpened derives a start point from the view's root instead.
	 */
	private BrowserView pendingState;

	private boolean metricsEnabled;

	private boolean architectureEnabled;

	private boolean mapsEnabled;

	public RegionalController(BrowserController controller) {
		this.controller = controller;

		// the default root view
		hiViewSpec = controller.getContext().getLanguagePack().getDefaultViewRoot();

		upAction = controller.getContext().getActions().getAction("up");
		backAction = controller.getContext().getActions().getAction("back");
		forwardAction = controller.getContext().getActions().getAction("forward");

		controller.addRegionalController(this);

	}

	/** Tells the region's views of the life of the browser's open project. */
	public ProjectManager getProjectManager() {
		return controller.getProjectManager();
	}

	/** The region itself, as the browser context of its views. */
	public final RegionalController getRegion() {
		return this;
	}

	/** The browser as the region's views use it. */
	public BrowserClient getClient() {
		return controller;
	}

	/** The view the region shows now, same as {@link #getHiView()}; null while none is open. */
	public HiViewContext getCurrentModel() {
		return getHiView();
	}

	/** Tells the region's views of the item navigated to, when it is a navigation of theirs. */
	public void navigateTo(Navigable item) {
		if (item instanceof BrowserEvent)
			broadcastNavigation((BrowserEvent) item);
	}

	public final BrowserController getController() {
		return controller;
	}

	/** The browser window of this region, as the editing actions of its views see it. */
	public ProjectBrowser getBrowser() {
		return new ProjectBrowser(controller);
	}

	public final BrowserEvent getCurrentNavigation() {
		return currentNavigation;
	}

	/** Same as {@link #getCurrentNavigation()}: the navigation shown now. */
	public final BrowserEvent getCurrentEvent() {
		return currentNavigation;
	}

	/**
	 * Returns the current history entry without moving through the history. The cast holds because
	 * this class only ever adds BrowserEvent objects to the history.
	 */
	public final BrowserEvent takeHistoryEntry() {
		return (BrowserEvent) history.current();
	}

	public final ViewRoot getHiViewSpec() {
		return hiViewSpec;
	}

	/** The language pack of the window, at the root of what this region navigates (its labeler and rules). */
	public final com.miretra.seaview.browser.interaces.ClientLanguagePack getRoot() {
		return controller.getClientContext().getLanguagePack();
	}

	/** The view this region shows; same as {@link #getHiView()}. */
	public final HiViewContext getActiveView() {
		return getHiView();
	}

	public final HiViewContext getHiView() {
		return hiView;
	}

	/** The view this region shows, null while none is open; same as {@link #getHiView()}. */
	public final HiViewContext getContext() {
		return getHiView();
	}

	final int getLoadState() {
		return loadState;
	}

	public final void setMetricsEnabled(boolean on) {
		this.metricsEnabled = on;
	}

	public final void setArchitectureEnabled(boolean on) {
		this.architectureEnabled = on;
	}

	public final void setMapsEnabled(boolean on) {
		this.mapsEnabled = on;
	}

	public final void addHiViewListener(HiViewListener gl) {
		hiViewListeners.add(gl);
	}
	
	/**
	 * A listener that is also one of the HiViewListeners hears each change once, as such.
	 */
	public final void addHiViewChangeListener(HiViewChangeListener l) {
		changeListeners.add(l);
	}

	/**
	 * Duplicates are ignored here. hiViewListeners has no such check, so a listener added twice
	 * there is notified twice.
	 */
	public final void addBroadcastListener(NavigationListener l) {
		if (!broadcastListeners.contains(l))
			broadcastListeners.add(l);
	}

	/** Removes the listener from the HiView, change and broadcast listeners it was added to. */
	public final void removeListener(Object l) {
		hiViewListeners.remove(l);
		changeListeners.remove(l);
		broadcastListeners.remove(l);
	}
	
	/**
	 * hiView is nulled and loadState set to 0 before loadHiView runs. onHiViewOpened refuses to
	 * open a view while another is still held. Listeners get the old view, which may be null.
	 */
	public final void reset() {
		controller.getModelLoader().removeView(hiViewSpec);

		pendingState = null;
		currentNavigation = null;

		HiViewContext oldView = hiView;
		hiView = null;

		history.clear();
		updateButtons();

		loadState = 0;
		for (int i = 0; i < hiViewListeners.size(); i++)
			hiViewListeners.get(i).hiViewReset(oldView);

		loadHiView(hiViewSpec, controller.getModelLoader());

	}

	/**
	 * Opens the specified view from the specified loader, starting an
	 * asynchronous job to build it if it is not ready.
	 */
	private final void loadHiView(ViewRoot spec, ModelLoader loader) {
		// The loader may have no view for this spec yet; isReady treats null as not ready.
		HiViewContext view = loader.getView(spec);

		if (!isReady(view)) {
			// Stays 1 while the build task runs. The task later opens the view on the Swing event
			// thread.
			loadState = 1;
			new LoadHiViewTask(loader).start();

		} else
			onHiViewOpened(view);

	}

	/**
	 * Expects loadState 0. If a view is still loading or loaded, it logs and unloads first, then
	 * loads regardless.
	 */
	final void onProjectLoaded(ModelLoader loader) {
		SwingSupport.setActive(true);

		if (loadState != 0) {
			HeadwayLogger.warning("State error in RegionalController on call to project loaded ");
			unloadHiView(null, false);
		}

		loadHiView(hiViewSpec, loader);
	}

	/**
	 * Each prepare call here gets a null job, so it only reports whether work is pending and does
	 * none. The || stops at the first pending step. While architecture checking is enabled and a
	 * checker exists, prepareArchitecture always reports pending. In that case this is never true,
	 * and the build task runs even for a cached view.
	 */
	private boolean isReady(HiViewContext view) {
		if (view == null)
			return false;
		else
			// ready only when nothing still has to be prepared
			return !(prepareArchitecture(view, null, controller.getLayering())
					|| prepareArchitecture(view, null, controller.getAlternateLayering())
					|| prepareMetrics(view, null) || prepareCollaboration(view, null)
					|| prepareMaps(view, null));
	}

	/**
	 * If a view is already held, it is unloaded and the new view is dropped rather than opened,
	 * leaving loadState at 0.
	 */
	private void onHiViewOpened(HiViewContext view) {
		if (hiView != null) {
			HeadwayLogger.warning("State error in RegionalController on call to hiview opened (previous hiview still in memory on call to load)");
			unloadHiView(null, false);
			return;
		}

		hiView = view;
		loadState = 2;

		for (int i = 0; i < hiViewListeners.size(); i++)
			hiViewListeners.get(i).hiViewOpened(view);

		// Descends through single-child chains to the first node with zero or several children.
		// For example, root -> a -> {b, c} starts at a. A childless root starts at the root
		// itself.
		if (pendingState == null && view != null) {
			// derive the initial spec from the root node
			HiNode root = view.getRoot();
			while (root.getChildCount() == 1)
				root = root.getChildren().get(0);
			setPendingState(new BrowserView(new BrowserEvent(this, root)));
		}

		// Also restores a location kept by unloadHiView(loader, true).
		applyPendingState();
	}

	public void setPendingState(BrowserView state) {
		this.pendingState = state;
	}

	public void applyPendingState() {
		if (hiView != null && pendingState != null) {

			// pendingState is cleared before broadcasting, so a state set by a listener during the
			// broadcast is not overwritten. A null result from the policy consumes the pending
			// state without any broadcast.
			BrowserEvent ns = navigationPolicy.resolve(hiView, pendingState);
			pendingState = null;
	
			if (ns != null)
				broadcastNavigation(ns);
		}

	}

	final void notifyStructureListeners(ModelLoader loader, ChangeSet cs) {

		if (hiView != null)
			for (int i = 0; i < hiViewListeners.size(); i++)
				hiViewListeners.get(i).structureChanged(hiView, cs);
		for (HiViewChangeListener l : changeListeners)
			if (hiView != null && !hiViewListeners.contains(l))
				l.hiViewStructureChanged(hiView, cs);
	}

	final void notifyMetricsListeners(ModelLoader loader,
			Snapshot snapshot) {

		// Listeners are notified only while a view is open, each with a new ChangeSet.
		if (hiView != null)
			for (int i = 0; i < hiViewListeners.size(); i++)
				hiViewListeners.get(i).metricsChanged(hiView, new ChangeSet(1));
		for (HiViewChangeListener l : changeListeners)
			if (hiView != null && !hiViewListeners.contains(l))
				l.hiViewChanged(hiView, new ChangeSet(1));

	}

	/**
	 * With persistlocation, the policy's current view becomes pendingState so the next open
	 * returns there. hiView is nulled before hiViewClosed, so listeners already see no view and
	 * receive the old one as an argument.
	 */
	final void unloadHiView(ModelLoader loader, boolean persistlocation) {

		if (hiView != null) {

			if (persistlocation && currentNavigation != null) {
				try {
					pendingState = navigationPolicy.getView();
				} catch (Exception ex) {
					// Any failure falls back to the default start point derived from the root.
					pendingState = null;
				}
			} else
				pendingState = null;

			currentNavigation = null;
			history.clear();

			HiViewContext oldView = hiView;
			hiView = null;

			updateButtons();

			for (int i = 0; i < hiViewListeners.size(); i++)
				hiViewListeners.get(i).hiViewClosed(oldView);

			loadState = 0;
			hiViewSpec.setSelection((ViewSelection) null);

		} else
			HeadwayLogger.warning("State error in RegionalController on call to project unloaded (no hiview in memory on call to unload)");
	}

	final void onHiViewChanged(final HiViewContext view) {
		this.scheduleReload();
	}

	/**
	 * Schedules an unload of the current hiview. Does nothing if no hiview is
	 * loaded.
	 */
	public final void scheduleReload() {
		// Deferred to the Swing event queue. hiView is checked again when the runnable runs,
		// because it may have been unloaded in between, and unloadHiView warns when nothing is
		// loaded. This only unloads; nothing is loaded here.
		if (hiView != null)
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (hiView != null)
						unloadHiView(controller.getModelLoader(), false);
				}
			});

	}

	/**
	 * Refreshes the view, caches it under its own viewRoot, then lets the controller handle the
	 * refactoring. Null is only logged.
	 */
	public void broadcastHiView(HiViewContext newHiView) {

		if (newHiView != null) {
			controller.getModelLoader().refreshView(newHiView);
			controller.getModelLoader().putView(newHiView.viewRoot, newHiView);

			controller.hiViewRefactored(this, newHiView);

		} else
			HeadwayLogger.warning("fireHiViewRefactored called with a null hiView");
	}

	/** Same as {@link #setHiViewSpec(ViewRoot)}: the hierarchy a perspective names. */
	public final void setHierarchy(ViewRoot spec) {
		setHiViewSpec(spec);
	}

	public final void setHiViewSpec(ViewRoot spec) {
		// Identity comparison. A reload happens only while a view is open, keeping the current
		// location. After unloadHiView, loadState is 0, so onProjectLoaded does not warn.
		if (hiViewSpec != spec) {
			hiViewSpec = spec;
			if (hiView != null && controller.getModelLoader() != null) {
				unloadHiView(controller.getModelLoader(), true);
				onProjectLoaded(controller.getModelLoader());
			}
		}
	}

	/**
	 * Runs the build job. A user cancellation is only logged; any other failure, and a failure
	 * while creating the build task, goes to the outer handler, which resets the load state and
	 * reports it on the Swing thread.
	 */
	private class LoadHiViewTask extends Task {
		final ModelLoader loader;

		LoadHiViewTask(ModelLoader loader) {
			this.loader = loader;
		}

		@Override
		protected void doWork() {
			try {

				// Reads hiViewSpec when the task runs, not when it was queued, so a spec changed
				// in between is the one built. The regions load at once: the first builds the
				// view of the spec, the others wait and are given the same view.
				synchronized (loader) {
					HiViewBuildTask buildTask = new HiViewBuildTask(loader,
							hiViewSpec);

					try {
						controller.getContext().getJobRunner().run(buildTask);
					} catch (Exception ex) {
						if (!(ex instanceof CancelledException))
							throw ex;
						HeadwayLogger.info("HiView load cancelled by the user.");
					}
				}

			} catch (final Exception ex) {
				SwingSupport.runLater(new Task() {
					@Override
					protected void doWork() {
						loadState = 0;
						controller.getApplication().getMessageBoxFactory().showError(
								"A critical error was encountered during view creation", ex);
					}

				});
			}

		}

	}

	/**
	 * If the loader already has a view for the spec, building is skipped and only the preparation
	 * steps run. The result is handed to onHiViewOpened on the Swing event thread.
	 */
	private class HiViewBuildTask extends ProgressJob {

		final ModelLoader loader;

		final XbSettings settings;

		final ViewRoot viewRoot;

		HiViewContext view;

		HiViewBuildTask(ModelLoader loader, ViewRoot viewRoot) {
			super("Creating " + viewRoot.getName().toLowerCase() + " HiView", true,
					false);
			this.loader = loader;
			this.settings = loader.getCurrentModel();
			this.viewRoot = viewRoot;
			this.view = loader.getView(viewRoot);
		}

		@Override
		protected Object perform() {
			if (view == null) {

				logStep("hiview");
				// build hiview
				boolean optimize = true;

				loader.getCurrentModel().prepare();

				ModelTransform transform = null;
				// A transform is used only while the transform manager is active. Its source and
				// target metrics are cleared before the build.
				if (optimize && controller.getRestructuring() != null && controller.getRestructuring().getTransformManager() != null
						&& controller.getRestructuring().getTransformManager().isActive()) {
					transform = controller.getRestructuring().getTransformManager().getTransform();
					transform.setSourceMetrics((MetricsSet) null);
					transform.setTargetMetrics((MetricsSet) null);
				}
				
				MetricsBuilder metricsBuilder = null;
				// The metrics builder is configured only for the root view.
				if (optimize && controller.getRestructuring() != null
						&& controller.getContext().getLanguagePack().isRootView(viewRoot)) {
					metricsBuilder = controller.getRestructuring().getMetricsBuilder();
					metricsBuilder.configure(controller.getContext().getMetricsConfig());
				}

				view = HiViewFactory.build(settings, loader
						.getView(viewRoot), viewRoot, loader.getSettings(),
						this, transform, metricsBuilder);
				loader.putView(viewRoot, view);

				if (controller.getRestructuring() != null
						&& controller.getContext().getLanguagePack().isRootView(viewRoot))
					controller.getRestructuring().attach(view);

			}

			// Failing to set builder hints is logged and does not stop the load.
			try {
				view.getBuilder().setHints(
						getController().getModelLoader().getSettings());
			} catch (Exception ex) {
				HeadwayLogger
						.warning("Could not set builder hints for maybeCalculateMetrics: "
								+ ex.getMessage());
			}

			// Each step is probed with a null job first and run with this job only if needed. The
			// order is maps, metrics, collaboration, then the primary and alternate layering.
			if (prepareMaps(view, null))
				prepareMaps(view, this);
			if (prepareMetrics(view, null))
				prepareMetrics(view, this);
			if (prepareCollaboration(view, null))
				prepareCollaboration(view, this);

			if (prepareArchitecture(view, null, controller.getLayering()))
				prepareArchitecture(view, this, controller
						.getLayering());
			if (prepareArchitecture(view, null, controller.getAlternateLayering()))
				prepareArchitecture(view, this, controller.getAlternateLayering());

			// Opening touches listeners and actions, so it is queued on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					onHiViewOpened(view);
				}
			});

			return view;
		}

	}

	/**
	 * Applies the structure diff to the view. If a job is passed, it will show
	 * progress information, otherwise it will just check whether it is needed.
	 * 
	 * @return True if the structure diff was actually needed.
	 */
	private boolean prepareCollaboration(HiViewContext view, ProgressJob job) {

		boolean needed = false;

		StructureDiff sd = controller.getContext().getLanguagePack().getStructureDiff();
		// Needed only when the language pack has a diff the view has not yet had applied.
		if (sd != null && !(view.hasDiff(sd))) {
			needed = true;
			if (job != null) {
				logStep("collaboration slice");
				ProgressTask t = new ProgressTask(job,
						"Initializing collaboration model");
				job.begin(t);
				view.applyDiff(sd, true);
				job.end(t);
			}

		}

		return needed;
	}

	/**
	 * Calculates the threshold metrics for the view.
	 * 
	 * @return True if metrics were actually needed.
	 */
	private boolean prepareMetrics(HiViewContext view, ProgressJob job) {

		boolean needed = false;

		// A missing "xs-threshold-metric" lookup means never needed. Probing calls calculate with
		// both flags false and treats a null result as needed. Running with a job always counts as
		// needed.
		if (metricsEnabled) {
			ThresholdMetric xs = (ThresholdMetric) controller.getApplication().lookup("xs-threshold-metric");
			if (xs != null) {
				if (job != null) {
					logStep("metrics");
					ProgressTask t = new ProgressTask(job, "Calculating metrics");
					job.begin(t);
					
					xs.calculate(view.metricsModel, true,true);
					job.end(t);
					needed = true;
					
				} else 
					needed = xs.calculate(view.metricsModel,false,false)==null;
				
			}

		}

		return needed;
	}

	private boolean prepareArchitecture(HiViewContext view, ProgressJob job, LayeringManager lm) {
		// Needed whenever architecture checking is enabled, a structure diff exists and lm has a
		// checker. Nothing records a finished check. lm is dereferenced only once the first two
		// hold.
		boolean needsArch = false;

		if (this.architectureEnabled) {
			StructureDiff sd = controller.getContext().getLanguagePack().getStructureDiff();
			if (sd != null) {
				ArchitectureChecker lml = lm.getChecker();
				if (lml != null) {

					needsArch = true;

					if (job != null) {
						logStep("arch violations");
						ProgressTask t = new ProgressTask(job,
								"Checking architecture");
						job.begin(t);

						lml.check(sd, view);
						// Only sets the loader's violation flag; nothing here clears it.
						if (lml.hasViolations())
							controller.getModelLoader().setViolationsDetected(true);
						job.end(t);
					}
				}
			}
		}


		return needsArch;
	}

	private void logStep(String step) {}

	/**
	 * Loads up a levelized structuremap and applies it to the view.
	 * 
	 * @return True if the map was actually needed.
	 */
	private boolean prepareMaps(HiViewContext view, ProgressJob job) {

		// only if the view applies to the entire model.
		boolean s = false;
		// Maps apply only to the root view. Both maps share the same map diff, and either one
		// present makes the step needed.
		if (mapsEnabled && controller.getContext().getLanguagePack().isRootView(view.viewRoot)) {

			// check for attached structure diff
			StructureDiff sd = controller.getContext().getLanguagePack().getMapDiff();
			if (sd != null) {

				LevelizedStructureMap lsm = controller.getStructureMapModel().getMap();
				if (lsm != null) {
					s = true;
					prepareMap(view, job, sd, lsm, "levelized structure map");
				}

				LevelizedStructureMap lsm2 = controller.getSpecMapModel().getMap();
				if (lsm2 != null) {
					s = true;
					prepareMap(view, job, sd, lsm2, "spec map");
				}

			}
		}

		return s;
	}

	private void prepareMap(HiViewContext view, ProgressJob job, StructureDiff sd,
			LevelizedStructureMap lsm, String name) {
		if (job != null) {
			logStep(name);
			ProgressTask t = new ProgressTask(job, "Preparing " + name);
			job.begin(t);

			// force calculation of the map
			lsm.newCellLayer(new CellLayer());
			lsm.refresh(sd, view);

			// put the structure map into the hiview (the spec map stays with its own model)
			if (lsm == controller.getStructureMapModel().getMap())
				view.putAttachment(LevelizedStructureMap.class, lsm);
			job.end(t);
		}

	}

	/** Whether the region shows the view the open project holds for the region's hierarchy. */
	public boolean isUpToDate() {
		ModelLoader loader = controller.getModelLoader();
		return hiView != null && loader != null && loader.getView(hiViewSpec) == hiView;
	}

	/**
	 * Brings the region up to date: a view no longer the project's is unloaded (keeping the
	 * location), and the project's view is loaded, built first when it is not ready.
	 */
	public void update() {
		ModelLoader loader = controller.getModelLoader();
		if (hiView != null)
			unloadHiView(loader, true);
		loadHiView(hiViewSpec, loader);
	}

	/** The loader of the open project, or null. */
	public ModelLoader getModel() {
		return controller.getModelLoader();
	}

	/** Same as {@link #broadcastNavigation(BrowserEvent)}: tells the region's views of the event. */
	public void publish(BrowserEvent event) {
		broadcastNavigation(event);
	}

	/** The region as the navigator of its views: it decides which navigations it takes. */
	public final RegionalController getNavigator() {
		return this;
	}

	/**
	 * Whether the region would take the navigation: its policy merges it with the current one (a
	 * null merge is not broadcast).
	 */
	public boolean canNavigate(BrowserEvent event) {
		return navigationPolicy.merge(event, currentNavigation) != null;
	}

	public final NodeSetOps getNavigationPolicy() {
		return navigationPolicy;
	}

	/**
	 * Set the policy for possible handling of new navigation specs. Normally, just
	 * use the default.
	 */
	public final void setNavigationPolicy(NodeSetOps policy) {
		if (policy == null)
			throw new IllegalArgumentException();

		this.navigationPolicy = policy;
	}

	/**
	 * Broadcast a navigation spec to the broadcast listeners and record it in the
	 * history.
	 */
	public void broadcastNavigation(BrowserEvent newNav) {

		// A null merge means nothing changes: no broadcast, no history entry, no button update.
		BrowserEvent merged = navigationPolicy.merge(newNav, currentNavigation);
		if (merged == null) {
			logNavigation(newNav, "Decided not to broadcast");
		} else {
			
			logNavigation(newNav, "Broadcasting");
			final BrowserEvent nav = merged;
			
			// Set before notifying, so listeners that call getCurrentNavigation see the new spec.
			currentNavigation = merged;

			for (int i = 0; i < broadcastListeners.size(); i++)
				broadcastListeners.get(i).navigationChanged(nav);

			// don't repeat a history navigation
			if (nav.getSource() != history) {
				// Records the intersection with the current entry; a null intersection records
				// nothing.
				BrowserEvent histNav = navigationPolicy.intersect(
						nav, takeHistoryEntry());
				if (histNav != null)
					history.add(histNav);
			}

			updateButtons();

		}

	}

	private void logNavigation(final BrowserEvent nav, String message) {
	}

	public boolean isCurrent() {
		
		// Any exception while asking the controller yields false.
		try {
		if (controller.getCurrentRegionalController() != this)
			return false;
		
		return true;
		
		} catch (Exception ex) {
			return false;
		}
		
	}

	/** Brings the enabled state of the back, forward and up actions up to date. */
	public final void refreshActions() {
		updateButtons();
	}

	void updateButtons() {
		backAction.setEnabled(history.canGoBack());
		forwardAction.setEnabled(history.canGoForward());
		// Up is enabled only for a current navigation that the policy contains.
		upAction
				.setEnabled(currentNavigation != null
						&& navigationPolicy.contains(currentNavigation));
	}

	/** Acts on a request a view makes (such as opening a diagram): navigates to what it names. */
	public void onAction(BrowserEvent request) {
		broadcastNavigation(request);
	}

	void onAction(Action action) {

		if (action == upAction) {

			// Up only removes from the policy; it neither broadcasts nor updates the buttons here.
			if (currentNavigation != null)
				navigationPolicy.remove(currentNavigation);

		} else if (action == backAction) {

			// Tagging the source as the history keeps broadcastNavigation from recording the step
			// again.
			broadcastNavigation(((BrowserEvent)history.back()).withSource(history));

		} else if (action == forwardAction) {

			broadcastNavigation(((BrowserEvent)history.forward()).withSource(history));

		}

	}

}
