package com.miretra.seaview.browser;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.assemblies.server.websockets.bridge.BrowserBridge;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelFactory;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.interaces.ProjectCloseListener;
import com.miretra.seaview.browser.windowlets.WindowletManager;

import com.miretra.seaview.Project;
import com.miretra.util.properties.Options;
import com.miretra.widgets.frames.FrameSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Coordinates one browser window: the application and client context it works in, the project
 * (model loader) it shows, the comparison snapshot, and the regional controllers (one per view
 * region) that it tells when the project opens, closes or changes structure.
 */
public class BrowserController implements com.miretra.widgets.frames.FrameListener, BrowserClient {

	private final S101Gui application;
	private final ClientContext clientContext;
	private final boolean middleClick;
	private final BrowserBridge bridge;

	private final List<ModelListener> modelListeners = new ArrayList<ModelListener>();
	private final List<ProjectCloseListener> closeListeners = new ArrayList<ProjectCloseListener>();
	private final List<com.miretra.util.files.FileListener> fileListeners = new ArrayList<com.miretra.util.files.FileListener>();
	private final List<RegionalController> regionalControllers = new ArrayList<RegionalController>();
	private final List<com.miretra.util.events.StateListener> stateListeners = new ArrayList<com.miretra.util.events.StateListener>();
	private RegionalController currentRegionalController;
	private final WindowletManager windowletManager = new WindowletManager();

	private ModelLoader modelLoader;
	private ModelFactory modelFactory;
	private Snapshot comparison;
	private final BrowserSession session = new BrowserSession(this);
	private final com.miretra.seaview.status.StatusManager statusManager = new com.miretra.seaview.status.StatusManager();
	private final com.miretra.foundation.restructuring.session.RestructuringSession restructuring = new com.miretra.foundation.restructuring.session.RestructuringSession();
	private final StructureMapModel structureMapModel = new StructureMapModel(this, false);
	private final StructureMapModel specMapModel = new StructureMapModel(this, true);
	private final LayeringManager layering;
	private final LayeringManager alternateLayering;

	public BrowserController(S101Gui application, ClientContext clientContext, boolean middleClick, BrowserBridge bridge) {
		this.application = application;
		this.clientContext = clientContext;
		this.middleClick = middleClick;
		this.bridge = bridge;
		// made last: each registers with this controller as a model listener
		this.layering = new LayeringManager(this, "arch");
		this.alternateLayering = new LayeringManager(this, "spec");
		// the window's pack serves its actions through this controller (see WindowActions)
		if (clientContext != null && clientContext.getLanguagePack() instanceof com.miretra.assemblies.seaview.java.JLanguagePack)
			((com.miretra.assemblies.seaview.java.JLanguagePack) clientContext.getLanguagePack()).initialize(this, clientContext);
	}

	/** The action lists of the open project and the transform they replay on the views built. */
	public com.miretra.foundation.restructuring.session.RestructuringSession getRestructuring() {
		return restructuring;
	}

	/** The manager of the architecture ("arch") layering system. */
	public LayeringManager getLayering() {
		return layering;
	}

	/** The architecture layering as loaded with the project: its manager (see {@link #getLayering()}). */
	public LayeringManager getLoadState() {
		return layering;
	}

	/** The specification layering of the project, whose layers a report shows as active: its manager (see {@link #getAlternateLayering()}). */
	public LayeringManager reset() {
		return alternateLayering;
	}

	/** The action lists of the open project, whose current one a report applies to the model. */
	public com.miretra.foundation.restructuring.actions.TransformationContext applyPendingState() {
		return new com.miretra.foundation.restructuring.actions.TransformationContext(restructuring.getHistories());
	}

	/**
	 * The architecture the whole project is checked against: the cells of the architecture
	 * system's diagrams; null while none is loaded.
	 */
	public com.miretra.foundation.layering.runtime.CellContainer getGlobalContext() {
		return layering.getLayers();
	}

	/** Same as {@link #getLayering()}: the manager of the architecture layering system. */
	private ProjectManager projectManager;

	/** Tells its listeners of the life of the open project; made on first use. */
	public synchronized ProjectManager getProjectManager() {
		if (projectManager == null)
			projectManager = new ProjectManager(this);
		return projectManager;
	}

	public LayeringManager getLayeringManager() {
		return layering;
	}

	/** Same as {@link #getSession()}: the product, its model settings and the window's jobs. */
	public BrowserSession getBrowserModel() {
		return session;
	}

	/** The manager of the physical ("spec") layering system. */
	public LayeringManager getAlternateLayering() {
		return alternateLayering;
	}

	/** The levelized structure map of the window. */
	public StructureMapModel getStructureMapModel() {
		return structureMapModel;
	}

	/** The (strict) spec map of the window. */
	public StructureMapModel getSpecMapModel() {
		return specMapModel;
	}

	private com.miretra.seaview.common.SeaviewEnvironment repositoryManager;

	/**
	 * The repository side of the client for the depot choosers: the recently used repositories
	 * (kept in the application's options), icons and options.
	 */
	public com.miretra.seaview.common.SeaviewEnvironment getRepositoryManager() {
		if (repositoryManager == null) {
			com.miretra.seaview.common.RecentRepositoriesList recents = new com.miretra.seaview.common.RecentRepositoriesList(10);
			application.getOptionsManager().addOptionable(recents);
			repositoryManager = new com.miretra.seaview.common.SeaviewEnvironment(application, recents, true);
		}
		return repositoryManager;
	}

	public S101Gui getApplication() {
		return application;
	}

	/** The user interface of the window: the application, with its main window. */
	public S101Gui getUI() {
		return application;
	}

	/** Same as {@link #getApplication()}: the application's frame, actions and buttons. */
	public S101Gui getUi() {
		return application;
	}

	/** Same as {@link #getApplication()}: the workbench whose action and button factories the views use. */
	public S101Gui getWorkbench() {
		return application;
	}

	/** Same as {@link #getApplication()}. */
	public S101Gui getGui() {
		return application;
	}

	/** Same as {@link #getApplication()}: the factories of the actions and tool bar buttons. */
	public S101Gui getGuiContext() {
		return application;
	}

	/** Same as {@link #getApplication()}. */
	public S101Gui getAppWindow() {
		return application;
	}

	/** Same as {@link #getApplication()}: the factories of the actions and tool bar buttons. */
	public S101Gui getWidgetFactory() {
		return application;
	}

	/** Same as {@link #getApplication()}: the factories of the actions and tool bar buttons. */
	public S101Gui getFactories() {
		return application;
	}

	public ClientContext getClientContext() {
		return clientContext;
	}

	/** Same as {@link #getClientContext()}: the perspective shown, its views and language. */
	public ClientContext getPerspective() {
		return clientContext;
	}

	/** Same as {@link #getClientContext()}: the window's jobs, language pack and views. */
	public ClientContext getBrowserContext() {
		return clientContext;
	}

	/** The context giving the language pack of the window (the client context). */
	public ClientContext getLanguageContext() {
		return clientContext;
	}

	public void addModelListener(ModelListener l) {
		if (!modelListeners.contains(l))
			modelListeners.add(l);
	}

	/** Same as {@link #addModelListener(ModelListener)}. */
	public void addListener(ModelListener l) {
		addModelListener(l);
	}

	/** The restructured codemap state the action lists edit: its tree, hidden items and lists. */
	public com.miretra.foundation.restructuring.session.RestructuringSession getView() {
		return restructuring;
	}

	private com.miretra.seaview.browser.windowlets.codemap.JobQueue jobQueue;

	/** Runs the jobs added to it in turn on a background thread, through the window's job runner. */
	public synchronized com.miretra.seaview.browser.windowlets.codemap.JobQueue getJobQueue() {
		if (jobQueue == null)
			jobQueue = new com.miretra.seaview.browser.windowlets.codemap.JobQueue(clientContext.getJobRunner());
		return jobQueue;
	}

	/** Told of each project file opened in this window. */
	public void addFileListener(com.miretra.util.files.FileListener l) {
		if (!fileListeners.contains(l))
			fileListeners.add(l);
	}

	public void addProjectCloseListener(ProjectCloseListener l) {
		if (!closeListeners.contains(l))
			closeListeners.add(l);
	}

	/** The loader of the open project, or null when none is open. */
	public ModelLoader getModelLoader() {
		return modelLoader;
	}

	/** How finely the open project is read: coarse when not to member level. */
	public interface Granularity {
		boolean isCoarse();
	}

	/**
	 * Coarse while the open project is not read to member level (out of detail mode, or a snapshot
	 * opened lite), as the window title's "(normal)" says.
	 */
	public Granularity getGranularity() {
		return () -> modelLoader != null && modelLoader.supportsIncremental();
	}

	/** The model of the open project, or null when none is open or it is not loaded yet. */
	public XbSettings getCurrentModel() {
		return modelLoader == null ? null : modelLoader.getCurrentModel();
	}

	/**
	 * Makes the given loader the open project. A different project still open is closed first;
	 * null leaves no project open.
	 */
	public void setModelLoader(ModelLoader loader) {
		if (loader == modelLoader)
			return;
		if (modelLoader != null)
			closeProject(modelLoader);
		modelLoader = loader;
		if (loader != null) {
			loader.setClient(clientContext);
			// the listeners first: the layering managers take the project's diagrams, which the
			// regions check their views against as they build them
			for (ModelListener l : new ArrayList<ModelListener>(modelListeners))
				l.onProjectOpened(loader);
			for (RegionalController rc : new ArrayList<RegionalController>(regionalControllers))
				rc.onProjectLoaded(loader);
			fireModelLoaded(loader);
		}
		fireStateChanged();
	}

	/** The model of the open project was loaded: handed on to the listeners told of each model loaded (e.g. the status bar's counts). */
	private void fireModelLoaded(ModelLoader loader) {
		for (ModelListener l : new ArrayList<ModelListener>(modelListeners))
			if (l instanceof com.miretra.seaview.ModelListener)
				((com.miretra.seaview.ModelListener) l).modelLoaded(loader);
	}

	/** Told when the open project or its comparison changes. */
	public void addStateListener(com.miretra.util.events.StateListener l) {
		stateListeners.add(l);
	}

	private void fireStateChanged() {
		com.miretra.util.events.StateEvent event = new com.miretra.util.events.StateEvent(this);
		for (com.miretra.util.events.StateListener l : new ArrayList<com.miretra.util.events.StateListener>(stateListeners))
			l.stateChanged(event);
	}

	/** The model chosen to be opened next (e.g. a recent project picked on the welcome page). */
	public void setModelFactory(ModelFactory factory) {
		this.modelFactory = factory;
	}

	/**
	 * Closes the given project (null: the open one). The views of every region are unloaded before
	 * the listeners hear of it. Returns false when the given loader is not the open project.
	 */
	public boolean closeProject(ModelLoader loader) {
		if (loader == null)
			loader = modelLoader;
		if (loader == null)
			return true;
		if (loader != modelLoader)
			return false;

		for (ProjectCloseListener l : new ArrayList<ProjectCloseListener>(closeListeners))
			l.projectClosing(loader);
		for (RegionalController rc : new ArrayList<RegionalController>(regionalControllers))
			if (rc.getHiView() != null)
				rc.unloadHiView(loader, false);

		modelLoader = null;
		comparison = null;
		for (ModelListener l : new ArrayList<ModelListener>(modelListeners))
			l.onProjectClosed(loader);
		for (ProjectCloseListener l : new ArrayList<ProjectCloseListener>(closeListeners))
			l.projectClosed();
		fireStateChanged();
		return true;
	}

	/** Same as {@link #closeProject(ModelLoader)}. */
	public boolean closeModel(ModelLoader loader) {
		return closeProject(loader);
	}

	/** The snapshot the open project is compared with, or null. */
	public Snapshot getComparison() {
		return comparison;
	}

	/** Same as {@link #getComparison()}. */
	public Snapshot getComparisonSnapshot() {
		return comparison;
	}

	/** The baseline the open project is compared with (see {@link #getComparison()}). */
	public Snapshot getBaseSnapshot() {
		return comparison;
	}

	/** The baseline snapshot, whose entries (e.g. its XS offenders) views compare with. */
	public Snapshot getSnapshot() {
		return comparison;
	}

	/** Sets (or with null, drops) the comparison snapshot and tells the listeners. */
	public void setComparison(Snapshot snapshot) {
		this.comparison = snapshot;
		for (ModelListener l : new ArrayList<ModelListener>(modelListeners))
			l.onComparisonChanged(modelLoader, snapshot);
		fireStateChanged();
	}

	/**
	 * Registers a region. The first one becomes the current region; when a project is already
	 * open the region loads its view at once.
	 */
	public void addRegionalController(RegionalController rc) {
		if (regionalControllers.contains(rc))
			return;
		regionalControllers.add(rc);
		rc.addBroadcastListener(selectionAggregator);
		if (currentRegionalController == null)
			currentRegionalController = rc;
		if (modelLoader != null)
			rc.onProjectLoaded(modelLoader);
	}

	/** The windowlets of this window and their opening of items. */
	public WindowletManager getWindowletManager() {
		return windowletManager;
	}

	public RegionalController getCurrentRegionalController() {
		return currentRegionalController;
	}

	/** Same as {@link #getCurrentRegionalController()}. */
	public RegionalController getRegionalController() {
		return currentRegionalController;
	}

	/** Same as {@link #getCurrentRegionalController()}: the region of the perspective shown. */
	public RegionalController getActiveRegion() {
		return currentRegionalController;
	}

	/** The item the current region's navigation centres on, or null when there is none. */
	public com.miretra.foundation.hiView.HiViewObject getFocus() {
		RegionalController rc = currentRegionalController;
		BrowserEvent nav = rc != null ? rc.getCurrentNavigation() : null;
		return nav != null ? nav.getFocus() : null;
	}

	/** The browser this controller drives: the controller itself, holding its session, application and listeners. */
	public BrowserController getBrowser() {
		return this;
	}

	public void setCurrentRegionalController(RegionalController rc) {
		this.currentRegionalController = rc;
	}

	/**
	 * One region rebuilt its view: every other region showing a view of the same root reloads
	 * it.
	 */
	public void hiViewRefactored(RegionalController source, HiViewContext view) {
		for (RegionalController rc : new ArrayList<RegionalController>(regionalControllers)) {
			HiViewContext shown = rc.getHiView();
			if (rc != source && shown != null && shown.viewRoot == view.viewRoot)
				rc.onHiViewChanged(view);
		}
	}

	/** Tells the listeners of every region's view that the structure changed as described. */
	public void fireChange(ChangeSet cs) {
		for (RegionalController rc : new ArrayList<RegionalController>(regionalControllers))
			rc.notifyStructureListeners(modelLoader, cs);
	}

	/** The product, context and open project of this browser, reached through one object. */
	public BrowserSession getSession() {
		return session;
	}

	/** The status messages of this window. */
	public com.miretra.seaview.status.StatusManager getStatusManager() {
		return statusManager;
	}

	/** Same as {@link #getApplication()}: the application's main window, settings and actions. */
	public S101Gui getWindowManager() {
		return application;
	}

	/** Same as {@link #getClientContext()}. */
	public ClientContext getContext() {
		return clientContext;
	}

	public boolean isProjectOpen() {
		return modelLoader != null;
	}

	private com.miretra.seaview.browser.common.ProjectStore projectStore;

	private com.miretra.seaview.browser.common.ItemIcons icons;

	/** The icons items are shown with in this window. */
	public synchronized com.miretra.seaview.browser.common.ItemIcons getIcons() {
		if (icons == null)
			icons = new com.miretra.seaview.browser.common.ItemIcons(this);
		return icons;
	}

	/** The source viewers of this window by key, and the choice between them; same as {@link #getSourceViewerManager()}. */
	public SourceViewerManager getViewerRegistry() {
		return getSourceViewerManager();
	}

	/** The projects and repositories the user worked with (recent projects, local projects, repositories). */
	public synchronized com.miretra.seaview.browser.common.ProjectStore getProjectStore() {
		if (projectStore == null)
			projectStore = new com.miretra.seaview.browser.common.ProjectStore(this);
		return projectStore;
	}

	/** The repositories used most recently, most recent first. */
	public com.miretra.util.recents.RecentsList getRepositoryHistory() {
		return getRepositoryManager().getRepositories();
	}

	/** The region whose view is shown: its active view is the one published and navigated. */
	public RegionalController getViewManager() {
		return currentRegionalController;
	}

	/** Same as {@link #getCurrentRegionalController()}: the region navigating, with the language pack at its root. */
	public RegionalController getNavigator() {
		return currentRegionalController;
	}

	/** The manager of the architecture diagrams; same as {@link #getLayering()}. */
	public LayeringManager getArchitecture() {
		return layering;
	}

	/** The manager of the structure spec; same as {@link #getAlternateLayering()}. */
	public LayeringManager getSpecification() {
		return alternateLayering;
	}

	/**
	 * Same as {@link #getProject()}: the open project, else the window's empty one (the windowlets
	 * made with the window read its icons and levels).
	 */
	public ModelLoader getModel() {
		return getProject();
	}

	/** Same as {@link #refreshViews(int, boolean)}. */
	public void refresh(int releaseMode, boolean keepLocation) {
		refreshViews(releaseMode, keepLocation);
	}

	/** Same as {@link #refreshViews(int, boolean)}. */
	public void refreshView(int releaseMode, boolean keepLocation) {
		refreshViews(releaseMode, keepLocation);
	}

	/** The application, as the frame whose action factory makes the window's actions. */
	public S101Gui getAppFrame() {
		return application;
	}

	private com.miretra.seaview.browser.common.tagging.SelectedTagSource tagSource;

	/** The items tagged in the view selected last; its listeners hear of their changes. */
	public synchronized com.miretra.seaview.browser.common.tagging.SelectedTagSource getTagSource() {
		if (tagSource == null) {
			tagSource = new com.miretra.seaview.browser.common.tagging.SelectedTagSource();
			addModelListener(tagSource);
		}
		return tagSource;
	}

	/** Kinds of {@link #fireEvent(int, boolean)}. */
	public static final int PROJECT_MODIFIED = 0, PROJECT_SAVED = 1, PROJECT_REFRESHED = 2, PROJECT_TAGGED = 3;

	/**
	 * Tells the model listeners of a change of the open project of the given kind; when
	 * modified is set, the project is first marked as holding unsaved changes.
	 */
	public void fireEvent(int kind, boolean modified) {
		if (modelLoader == null)
			return;
		if (modified)
			modelLoader.setModified(true);
		for (ModelListener l : new ArrayList<ModelListener>(modelListeners)) {
			if (kind == PROJECT_SAVED)
				l.onProjectSaved(modelLoader);
			else if (kind == PROJECT_REFRESHED)
				l.onProjectRefreshed(modelLoader);
			else if (kind == PROJECT_TAGGED)
				l.onProjectTagged(modelLoader);
			else
				l.onProjectModified(modelLoader);
		}
	}

	/** Tells the model listeners that items of the open project were tagged. */
	public void fireProjectTagged(ModelLoader loader) {
		for (ModelListener l : new ArrayList<ModelListener>(modelListeners))
			l.onProjectTagged(loader);
	}

	/**
	 * Opens what a project list entry stands for: a project (its loader), a snapshot, or a model
	 * factory (a project file or a repository project).
	 */
	public void openProject(Object entry) {
		if (entry instanceof ModelFactory)
			openModel((ModelFactory) entry);
		else if (entry instanceof Project)
			openProject((Project) entry);
		else if (entry instanceof ModelLoader) {
			loadAndOpen((ModelLoader) entry, () -> {});
		} else
			throw new IllegalArgumentException("Cannot open " + entry);
	}

	/** Leaves one perspective for another: the region of the one shown becomes the current one. */
	public void switchFrame(com.miretra.widgets.frames.PerspectiveFrame from, com.miretra.widgets.frames.PerspectiveFrame to) {
		if (from != null)
			from.setActive(false);
		if (to != null) {
			to.setActive(true);
			setCurrentRegionalController(to.getRegionalController());
		}
	}

	/** Another perspective is shown: its region becomes the current one. */
	@Override
	public void onLayoutChanged(com.miretra.widgets.frames.FrameElement was, com.miretra.widgets.frames.FrameElement now) {
		if (now instanceof com.miretra.widgets.frames.PerspectiveFrame)
			setCurrentRegionalController(((com.miretra.widgets.frames.PerspectiveFrame) now).getRegionalController());
		for (com.miretra.widgets.frames.FrameListener l : new ArrayList<com.miretra.widgets.frames.FrameListener>(frameListeners))
			l.onLayoutChanged(was, now);
	}

	private final List<com.miretra.widgets.frames.FrameListener> frameListeners = new ArrayList<com.miretra.widgets.frames.FrameListener>();

	/** Told each time the window shows another perspective (after its region has become the current one). */
	public void addFrameListener(com.miretra.widgets.frames.FrameListener l) {
		if (!frameListeners.contains(l))
			frameListeners.add(l);
	}

	/** Turns the XS metrics of every region's views on or off. */
	public void setMetricsEnabled(boolean on) {
		for (RegionalController rc : new ArrayList<RegionalController>(regionalControllers))
			rc.setMetricsEnabled(on);
	}

	/**
	 * What the window navigates in, reached through one object: the session (the product, its
	 * display settings, the window's jobs and the open project).
	 */
	public BrowserSession getCurrentNavigation() {
		return session;
	}

	/** Same as {@link #getApplication()}: the application's resources, factories, window and user objects. */
	public S101Gui getController() {
		return application;
	}

	/** The application, whose public {@code languagePack} the licence actions read; same as {@link #getApplication()}. */
	public S101Gui getLanguageSupport() {
		return application;
	}

	/** The frame layout of the window: its frames found by id, and the selected one. */
	public FrameSettings getFrameManager() {
		return clientContext.getSettings();
	}

	/** Reads the project file with the loader of the application's edition and opens it. */
	public void openProjectFile(File file) {
		openProject(application.getLanguagePack().getProjectLoader().loadProject(file));
	}

	/**
	 * Makes the project the open one (closing the one open before) and loads its model in the
	 * background.
	 */
	public void openProject(Project project) {
		if (!(project instanceof ModelLoader))
			throw new IllegalArgumentException("Cannot open " + project + ": it has no model loader");
		ModelLoader loader = (ModelLoader) project;
		loadAndOpen(loader, () -> {
			for (com.miretra.util.files.FileListener l : new ArrayList<com.miretra.util.files.FileListener>(fileListeners))
				l.fileOpened(loader);
		});
	}

	/**
	 * Loads the model of the project in the background through the window's job runner, then makes
	 * it the open project on the event thread (then runs {@code opened}): the regions build their
	 * views over the loaded model.
	 */
	private void loadAndOpen(final ModelLoader loader, final Runnable opened) {
		load(loader, () -> {
			setModelLoader(loader);
			opened.run();
		});
	}

	/** Loads the model of the project in the background, then runs {@code loaded} on the event thread. */
	private void load(final ModelLoader loader, final Runnable loaded) {
		new com.miretra.util.tasks.Task() {
			@Override
			protected void doWork() {
				try {
					clientContext.getJobRunner().run(loader.new LoadModelTask());
					javax.swing.SwingUtilities.invokeLater(loaded);
				} catch (Exception e) {
					javax.swing.SwingUtilities.invokeLater(() -> application.getMessageBoxFactory()
							.showError("The model of " + loader.getName() + " could not be loaded", e));
				}
			}
		}.start();
	}

	/**
	 * Ends the application: after the user agrees (when asked to confirm), the open project is
	 * closed, the options are saved and the window goes; the licence is released on exit.
	 */
	public void quit(boolean confirm) {
		JFrame window = application.getMainWindow();
		if (confirm && JOptionPane.showConfirmDialog(window, "Exit " + application.getName() + "?", application.getName(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		if (!closeProject(null))
			return;
		Options options = application.getAppOptions();
		if (options != null) {
			try {
				options.save();
			} catch (IOException e) {
				com.miretra.logging.HeadwayLogger.warning("Could not save the options: " + e.getMessage());
			}
		}
		if (window != null)
			window.dispose();
		System.exit(0);
	}

	/** The project the window stands on while none is open (see {@link #getProject()}); made on first use. */
	private ModelLoader emptyProject;

	/**
	 * The open project (its loader; same as {@link #getModelLoader()}). While none is open, an empty
	 * project of the window's edition, tied to the window: the main window is built from its settings
	 * (repository, transformations, menus, icons) and actions before any project opens.
	 */
	public ModelLoader getProject() {
		if (modelLoader != null)
			return modelLoader;
		if (emptyProject == null) {
			com.miretra.seaview.ModelContext pack = clientContext.getLanguagePack();
			emptyProject = new com.miretra.seaview.LocalProject(pack, null, pack.getProjectLoader().getDefaultSettings());
			emptyProject.setClient(clientContext);
		}
		return emptyProject;
	}

	/** Same as {@link #getModelLoader()}: the project whose settings (e.g. its excludes) are edited. */
	public ModelLoader getModelManager() {
		return modelLoader;
	}

	private com.miretra.seaview.common.RecentProjectsList recentProjects;

	/**
	 * The projects opened most recently, most recent first; kept with the application's options.
	 * Every project opened in this window is added to it.
	 */
	public synchronized com.miretra.seaview.common.RecentProjectsList getHistory() {
		if (recentProjects == null) {
			recentProjects = new com.miretra.seaview.common.RecentProjectsList(10);
			Options options = application.getAppOptions();
			if (options != null)
				options.addOptionable(recentProjects);
			addFileListener(loader -> recentProjects.add(loader));
		}
		return recentProjects;
	}

	/**
	 * Opens the project a recent-projects entry names: a project file, or the latest snapshot of a
	 * repository project. The model loads in the background.
	 */
	public void openModel(ModelFactory factory) {
		if (factory instanceof com.miretra.seaview.FileModelFactory) {
			openProjectFile(((com.miretra.seaview.FileModelFactory) factory).getFile());
		} else if (factory instanceof com.miretra.seaview.DepotProxy) {
			com.miretra.seaview.Depot depot = ((com.miretra.seaview.DepotProxy) factory).open(application.getLanguagePack());
			Snapshot latest = depot == null ? null : depot.getLatestSnapshot();
			if (latest == null)
				throw new IllegalArgumentException("Cannot open " + factory.getDisplayName() + ": it has no snapshot");
			getHistory().add(factory);
			loadAndOpen(latest, () -> {});
		} else {
			throw new IllegalArgumentException("Cannot open " + factory + ": not a project file or repository project");
		}
	}

	/** Same as {@link #openModel(ModelFactory)}. */
	public void openProject(ModelFactory factory) {
		openModel(factory);
	}

	private final SelectionAggregator selectionAggregator = new SelectionAggregator();

	/** The selections of every region of the window, handed on to the source viewers. */
	public SelectionAggregator getSelectionAggregator() {
		return selectionAggregator;
	}

	private SourceViewerManager sourceViewerManager;

	/** The source viewers of this window and the toggle that shows them; made on first use. */
	public synchronized SourceViewerManager getSourceViewerManager() {
		if (sourceViewerManager == null)
			sourceViewerManager = new SourceViewerManager(this);
		return sourceViewerManager;
	}

	/** Same as {@link #getSourceViewerManager()}. */
	public SourceViewerManager getSourceManager() {
		return getSourceViewerManager();
	}

	/** Same as {@link #getSourceViewerManager()}. */
	public SourceViewerManager getSourceViewer() {
		return getSourceViewerManager();
	}

	private final List<ModuleIconMenuSync> moduleIconSyncs = new ArrayList<ModuleIconMenuSync>();

	/**
	 * Registers the "show as module" buttons, so they can follow the setting changed elsewhere;
	 * they also hear of the projects opened, to follow each one's setting.
	 */
	public void addModuleIconSync(ModuleIconMenuSync sync) {
		if (!moduleIconSyncs.contains(sync))
			moduleIconSyncs.add(sync);
		addModelListener(sync);
	}

	/** The "show as module" button sets registered with this window. */
	public List<ModuleIconMenuSync> getModuleIconSyncs() {
		return moduleIconSyncs;
	}

	private com.miretra.widgets.frames.FrameElement selection;

	/**
	 * The window's layout starts on (or moves to) the given element: as when another perspective
	 * is shown, its region becomes the current one.
	 */
	public void setContext(com.miretra.widgets.frames.FrameElement was, com.miretra.widgets.frames.FrameElement now) {
		onLayoutChanged(was, now);
	}

	/** Makes the element the selected one and tells the model listeners. */
	public void setContent(com.miretra.widgets.frames.FrameElement selected) {
		this.selection = selected;
		for (ModelListener l : new ArrayList<ModelListener>(modelListeners))
			l.onSelectionChanged(selected);
	}

	/** Same as {@link #setContent(com.miretra.widgets.frames.FrameElement)}. */
	public void setSelection(com.miretra.widgets.frames.FrameElement selected) {
		setContent(selected);
	}

	/**
	 * Follows the selector: each element it shows from now on becomes the selected one. The owner
	 * (the frame holding the selector) may be null.
	 */
	public void addSelector(Object owner, com.miretra.widgets.frames.ViewSelector selector) {
		selector.addListener((was, now) -> setContent(now));
	}

	/** The frame element selected last (see {@link #setContent}), or null. */
	public com.miretra.widgets.frames.FrameElement getSelectedElement() {
		return selection;
	}

	/**
	 * Rebuilds the views after the open project's settings changed (e.g. its excludes): every
	 * region unloads its view (keeping its location when asked), the model is released as the mode
	 * says ({@link ModelLoader#releaseModel(int)}) and, when released, loaded again in the
	 * background; then the regions load again and the listeners hear the project was refreshed.
	 */
	public void refreshViews(int releaseMode, boolean keepLocation) {
		ModelLoader loader = modelLoader;
		if (loader == null)
			return;
		for (RegionalController rc : new ArrayList<RegionalController>(regionalControllers))
			if (rc.getHiView() != null)
				rc.unloadHiView(loader, keepLocation);
		loader.releaseModel(releaseMode);
		Runnable reload = () -> {
			if (loader != modelLoader)
				return;
			for (RegionalController rc : new ArrayList<RegionalController>(regionalControllers))
				rc.onProjectLoaded(loader);
			for (ModelListener l : new ArrayList<ModelListener>(modelListeners))
				l.onProjectRefreshed(loader);
			fireModelLoaded(loader);
		};
		if (loader.getCurrentModel() != null)
			reload.run();
		else
			load(loader, reload);
	}

	/** The client context, as the window's workspace: its language pack, actions and jobs. */
	public ClientContext getWorkspace() {
		return clientContext;
	}

	/** The projects the user worked with, the recent ones among them; same as {@link #getProjectStore()}. */
	public com.miretra.seaview.browser.common.ProjectStore getProjectHistory() {
		return getProjectStore();
	}

	/** The window's actions by key (those of its client context), e.g. "src_viewer". */
	public com.miretra.seaview.browser.interaces.ActionProvider getActions() {
		return clientContext.getActions();
	}

	/** The view of the window with the given id (e.g. "composition"), or null when it has none. */
	public com.miretra.widgets.views.ViewConfig getView(String id) {
		return clientContext.findView(id);
	}

	private final ActionRegistry actionRegistry = new ActionRegistry() {

		{
			// Shared by the hierarchy popups, which bind its handler and target each time they offer it.
			registerAction("Exclude from model", new com.miretra.widgets.actions.ManagedAction("Exclude from model"));
		}

		/** The registry's own actions, then the window's own actions (its navigator's); none of the latter while the window is still being made. */
		@Override
		public com.miretra.widgets.actions.ManagedAction getAction(String key, boolean required) {
			com.miretra.widgets.actions.ManagedAction own = super.getAction(key, false);
			if (own != null)
				return own;
			Object navigator = clientContext.getNavigator();
			if (navigator instanceof ActionRegistry)
				return ((ActionRegistry) navigator).getAction(key, required);
			if (required)
				throw new IllegalArgumentException("No such action key '" + key + "'");
			return null;
		}

		/** The source viewers' handlers ("src_viewer", "src_cmdline_config") first, then those of the window's actions. */
		@Override
		public com.miretra.widgets.actions.BoundActionHandler getHandler(String key) {
			com.miretra.widgets.actions.BoundActionHandler handler = getSourceViewerManager().getAction(key);
			return handler != null ? handler : super.getHandler(key);
		}
	};

	/**
	 * The actions and handlers of the window by key, as the language pack looks them up: those of
	 * the source viewers, then the window's own actions.
	 */
	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/** Handles the "exit" action (the Quit menu item and the closing main window): quits after the user agrees. */
	public class ExitAction extends com.miretra.widgets.actions.ActionHandler {

		public ExitAction(javax.swing.Action action) {
			super(action);
		}

		@Override
		public void perform(javax.swing.Action action) {
			quit(true);
		}
	}

}
