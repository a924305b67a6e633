/*
 * Holds the server's shared state: the loaded model provider (a local project or a depot
 * snapshot), the five most recent build results, and the view models keyed by vid, with vid 0 as
 * the root. buildProject checks the license, loads or refreshes the provider from the project file
 * and runs a ControllerBuilder. When the caller waits or the build is already complete,
 * collectBuild applies it by regenerating or marking the view models through generateViewModel.
 * generateViewModel assembles a CodemapManager from the default hierarchy view, narrowed to a
 * spotlight layering when one matches, and wires in its structure map, layering system and
 * restructuring actions. Most queries need a build to have loaded the provider first.
 */
package com.brivimex.api.build;

import com.miretra.foundation.levelizing.HierarchyBuilder;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.levelizing.undo.TransitiveClosureOption;
import com.miretra.foundation.levelizing.undo.UpdateEdgesOperation;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.DefaultLayeringListener;
import com.miretra.foundation.layering.runtime.MetaHierarchyBuilder;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.restructuring.api.ActionLists;
import com.miretra.foundation.restructuring.model.RestructuringSystem;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.brivimex.api.commands.GetBuildIssuesCommand;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.codemap.CodemapManager;
import com.brivimex.api.model.View;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.view.ViewContext;
import com.brivimex.api.view.ViewModel;
import com.brivimex.api.responders.ICommandResponse;

import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.hiView.HiViewFilter;
import com.miretra.foundation.xb.XbModel;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.jdom2.Element;

/**
 * Serves both as the ViewContext handed to command handlers and as the ModelViewProvider; both
 * read the same modelProvider and viewModels fields, so a build collected through one is visible
 * through the other.
 */
public class ViewModelManager implements ViewContext, ModelViewProvider
{
    private static ViewModelManager instance = null;
    /**
     * Keyed by build id and shared with every ControllerBuilder; collectBuild and getBuildResult
     * look builds up only here, so an id pushed out by five newer entries can no longer be
     * collected.
     */
    private LinkedHashMap<Integer, BuildResult> buildResults;

    /**
     * The last build applied to the view models; collectBuild compares it by reference so the same
     * result is not applied twice. It is null until the first collect, so getSelection before that
     * generates with a null build.
     */
    private BuildResult currentBuild = null;
    private final int DEFAULT_VID = 0;

    /**
     * Passed as the spotlight depth, not as a vid, when the root is generated on the first
     * collect, so the root starts on a physical layering of depth 1 if there is one.
     */
    private int viewIdCounter = 1;
    
    /**
     * Maps vid to view model; entries created by generateViewModel are CodemapManagers, while
     * setSelection can store any ViewModel at vid 0.
     */
    private HashMap<Integer, ViewModel> viewModels = new HashMap<>();
    /**
     * Null until a build with a kind other than "clean" loads it; a "snapshot" build replaces it
     * with a depot snapshot, otherwise it is loaded from the project file or updated in place.
     * getGraph, toJson and generateViewModel dereference it, so they need such a build first.
     */
    private ModelLoader modelProvider = null;

    /**
     * Hierarchy choice last passed to getSelection or setSelection; collectBuild reuses it when it
     * regenerates view models.
     */
    private boolean hierarchyBeyondMeta = true;

    private final S101 workspace;

    /**
     * Static, so build ids keep rising across calls; the first build gets id 0.
     */
    private static int buildCounter = 0;

    /**
     * One instance per server. 
     */
    public static ViewModelManager getInstance() throws com.miretra.util.commandLine.CommandLineException {
        if(ViewModelManager.instance == null) {
            HeadwayLogger.appendConsole = false;
            return getInstance(new HeadlessS101());
        }
        return instance;
    }

    /**
     * Whichever overload runs first fixes the workspace; later calls with a different workspace
     * still get the existing instance.
     */
    public static ViewModelManager getInstance(S101 workspace) {
        if(ViewModelManager.instance == null) {
            ViewModelManager.instance = new ViewModelManager(workspace);
        }
        return instance;
    }

    private ViewModelManager(S101 workspace) {
        this.workspace = workspace;
        // keeps only the five most recent build results
        this.buildResults = new LinkedHashMap<Integer, BuildResult>(5) {
            @Override
            protected boolean removeEldestEntry(Map.Entry entry) {
                // The map keeps insertion order, so with ids 0 to 4 stored, putting id 5 makes the
                // size 6 and id 0 is removed; the initial capacity of 5 alone would not cap it.
                return size() > 5;
            }
        };
    }

    public S101 getWorkspace() {
        return this.workspace;
    }

    @Override
    public ModelLoader getView() {
        return this.modelProvider;
    }

    @Override
    public ModelContext getModel() {
        return this.workspace.getLanguagePack();
    }

    /**
     *  (the snapshot graph from xb.)
     */
    @Override
    public XbSettings getGraph() {
        // Precondition: a build has loaded the model provider; before that this dereferences null.
        return this.modelProvider.getCurrentModel();
    }

    /**
     * Checks whether the model provider has a view for the given root.
     */
    @Override
    public boolean hasView(com.miretra.foundation.hiView.ViewRoot viewRoot) {
        if(this.modelProvider!=null) {
            // Only looks for a view the provider already holds and never creates one, unlike
            // getViewFor.
            return modelProvider.getView(viewRoot)!=null;
        }
        return false;
    }

    /**
     * Returns the view for the given root, creating it from the xb graph
     * and registering it with the model provider when it does not exist yet.
     */
    @Override
    public HiViewContext getViewFor(com.miretra.foundation.hiView.ViewRoot viewRoot) {
        if(modelProvider!=null) {
            HiViewContext hiView = modelProvider.getView(viewRoot);
            if(hiView==null) {
              // Without a current model nothing is created or cached, so null is returned and a
              // later call tries again; once cached, the same view is returned for that root.
              if(modelProvider.getCurrentModel()!=null) {
                  hiView = com.miretra.foundation.restructuring.model.HiViewFactory.create(modelProvider.getCurrentModel(), viewRoot, modelProvider.getSettings());
                  modelProvider.putView(viewRoot, hiView);
              }
            }
            return hiView;
        }
        return null;
    }
    

    /**
     *  True if a view model is registered under the given id.
     */
    @Override
    public boolean isLevelVisible(int depth) {
        return viewModels.get(depth)!=null;
    }

    /**
     * Dumps the physical layerings to json, keyed by their index.
     */
    @Override
    public JsonObject toJson() {
        // Layerings named A and B give {"0":"A","1":"B"}; this needs a loaded model provider.
        JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
        LayeringSystem layeringSystem = this.modelProvider.getSettings().getPhysicalLayeringSystem();
        for (int i = 0; i < layeringSystem.getLayeringCount(); i++) {
            com.miretra.foundation.layering.Layering layering = layeringSystem.getLayering(i);
            jsonBuilder.add( Integer.toString( i ), layering.getName() );
        }
        return jsonBuilder.build();
    }

    /**
     * Returns true if the default view model exists.
     */
    @Override
    public boolean isReady() {
        return viewModels.get(DEFAULT_VID)!=null;
    }

    @Override
    public ViewModel getRoot() {
        return viewModels.get(DEFAULT_VID);
    }

    @Override
    public void setSelection(ViewModel selectedModel, boolean beyondMeta) {
       // Replaces the root without regenerating it, so a view model saved from getRoot can be put
       // back as is.
       this.hierarchyBeyondMeta = beyondMeta;
       this.viewModels.put(DEFAULT_VID, selectedModel);
    }

    @Override
    public ViewModel getSelection(boolean beyondMeta)
    {
        // Although named as a vid, 1 is passed as the spotlight depth; the regenerated model stays
        // at vid 0 and uses the current build, which is null before any collect.
        int newVid = 1;
        this.hierarchyBeyondMeta = beyondMeta;

        generateViewModel(DEFAULT_VID, newVid, hierarchyBeyondMeta, this.currentBuild);

        // Null when the default view root has no view, because generateViewModel then removes vid
        // 0.
        return viewModels.get(DEFAULT_VID);
    }

    @Override
    public ViewModel getNode(int vid) {
        return viewModels.get(vid);
    }

    /**
     *  Creates or updates the codemap view model for the given vid.
     */
    private void generateViewModel(int vid, int spotlightDepth, boolean beyondMeta, BuildResult build)
    {
        HeadwayLogger.info("Generating view model " + vid + " with hierarchy beyond meta = " + beyondMeta);

        // Requires a view the provider already holds for the default root, since hasView does not
        // create one; otherwise the else branch below drops this vid.
        if (hasView(this.workspace.getLanguagePack().getDefaultViewRoot())) {
            Element theSnapshotSelection = null;
            RuntimeLayering spotlightLayering = null;

            // use the first physical layering at the spotlight depth
            if (spotlightDepth > -1) {
                LayeringSystem layeringSystem = this.modelProvider.getSettings().getPhysicalLayeringSystem();
                if (layeringSystem != null) {
                    for (int i = 0; i < layeringSystem.getLayeringCount(); i++) {
                        RuntimeLayering rlayering = layeringSystem.getRuntimeLayering(i);
                        if (rlayering.getDepth() == spotlightDepth) {
                            theSnapshotSelection = rlayering.getElement(0);
                            spotlightLayering = rlayering;
                            break;
                        }
                    }
                }
            }

            HiViewContext theView = getViewFor(this.workspace.getLanguagePack().getDefaultViewRoot());

            // The derived view replaces theView, so the hierarchy, structure map and restructuring
            // helper below all work on the restricted view; the meta and leaf levels come from the
            // provider's hierarchy settings.
            if (spotlightLayering != null) {
                // restrict the view to the spotlight layering
                MetaHierarchyBuilder theSpotlightHier_b = new MetaHierarchyBuilder(theView,
                        this.modelProvider.getHierarchySettings().getMetaLevel(), this.modelProvider.getHierarchySettings().getLeafLevel(), beyondMeta);
                theSpotlightHier_b.setLayering(spotlightLayering);
                theView = theSpotlightHier_b.createView();
            }

            // create the codemap for this vid, or reuse the existing one
            com.brivimex.api.codemap.CodemapManager cm = (com.brivimex.api.codemap.CodemapManager) viewModels.get(vid);
            // A new codemap gets its own RestructuringHelper over a new RestructuringSystem, so
            // restructuring state is not shared between vids; its structure map uses the default
            // edge filter.
            if (cm == null) {
                com.miretra.foundation.restructuring.engine.RestructuringHelper restructuringHelper
                        = new com.miretra.foundation.restructuring.engine.RestructuringHelper(new RestructuringSystem(),
                        this.workspace.getLanguagePack().getRestructuringConfig(), true);

                cm = new com.brivimex.api.codemap.CodemapManager(vid, spotlightDepth, restructuringHelper);
                LevelizedStructureMap levelizedStructureMap = new LevelizedStructureMap(this.workspace.getLanguagePack(), true);

                levelizedStructureMap.setEdgeFilter(new com.miretra.foundation.hiView.filter.DefaultEdgeFilter());

                // transitive closure option used by the structure map
                levelizedStructureMap.setTransitiveClosure(TransitiveClosureOption.VALUES[2].code);

                cm.setStructureMap(levelizedStructureMap);
                viewModels.put(vid, cm);

            } else {
                // An existing codemap keeps its helper and structure map and is rebuilt on the new
                // view below; the helper is flagged for refresh first.
                cm.getRestructuringHelper().setRefreshNeeded(true);
            }

            // build the hierarchy map from the view and the spotlight selection
            HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(getModel());
            hierarchyBuilder.setHierarchy(theView.getHierarchy());
            // The helper's hierarchy is built from the view's hierarchy, seeded with the spotlight
            // element, or with null when no layering matched.
            hierarchyBuilder.buildHierarchy(cm.getRestructuringHelper(), theSnapshotSelection);

            cm.getStructureMap().setHiView(theView);
            cm.getRestructuringHelper().setView(this.workspace.getLanguagePack().getDisplayConfig(), theView);

            cm.setBuildResult(build);
            cm.setSpotlightLayering(spotlightLayering);
            cm.setProject(this.modelProvider);

            // update the edges of the structure map
            UpdateEdgesOperation updateEdgesOp = new UpdateEdgesOperation(cm.getStructureMap(),
                    cm.getRestructuringHelper(), true, false, null);


            updateEdgesOp.execute();

            LayeringSystem theLayeringFromXBase =
                    this.modelProvider.getSettings().getLayeringSystem();

            // attach the layering system only when it has layerings
            if (theLayeringFromXBase != null && theLayeringFromXBase.getLayeringCount() > 0) {
                // The layering system from the provider settings, unlike the physical one used for
                // the spotlight, is bound to the layering root's view (created on demand), given a
                // listener and recalculated before the codemap receives it.
                HiViewContext layeringHiView = getViewFor(this.workspace.getLanguagePack().getLayeringViewRoot());
                theLayeringFromXBase.bindView(this.workspace.getLanguagePack().getLayeringConfig(), layeringHiView);
                theLayeringFromXBase.addListener(new DefaultLayeringListener());
                theLayeringFromXBase.recalculate();
                cm.setLayeringSystem(theLayeringFromXBase);
            } else {
                cm.setLayeringSystem((LayeringSystem) null);
            }

            // actions of the restructure system, or empty lists when there are none
            RestructuringSystem restructuringSystem = this.modelProvider.getSettings().getRestructureSystem();
            ActionLists actionLists;
            if (restructuringSystem != null && restructuringSystem.isEnabled()) {
                // Actions are read from the cached default-root view, not from theView, so a
                // spotlight restriction does not narrow them.
                HiViewContext actionsHiView = getViewFor(this.workspace.getLanguagePack().getDefaultViewRoot());

                actionLists = restructuringSystem.getActionProcessor().getActionLists(actionsHiView);
                cm.setActionLists(actionLists);

            } else {
                cm.setActionLists(new ActionLists(null, null, null));
            }
        }
        else
        {
            HeadwayLogger.warning("No HiView to create Codemap (controller model) - please call build passing a project file");
            if( viewModels.get(vid)!=null) viewModels.remove(vid);
        }
    }


    public BuildResult build(String project, String kind, boolean wait, boolean clean, final boolean incremental, ICommandResponse responder)
    {

       return buildProject(project,kind,wait,clean,incremental, responder) ;
    }

    /**
     * Builds the project and collects the result when waiting or when the build is already complete.
     */
    public BuildResult buildProject(String project, String kind, boolean wait, boolean clean, final boolean incremental, ICommandResponse responder)
    {

        // The id is taken before any check, so builds rejected below still use up an id.
        int bid = buildCounter++;

        try {
            // License failures, and exceptions while checking, return an error result at once;
            // like every early return here, it never reaches collectBuild.
            if (!S101.getLicenseSpace().isOk(workspace.getPrimaryLicenseFeature())) {
                return new BuildResult(bid, S101.getLicenseSpace().getError(workspace.getPrimaryLicenseFeature(), false));
            }
        } catch (Exception e){
            HeadwayLogger.error( " TEST: Machine not licensed." );
            return new BuildResult(bid, "Controller license cannot be verified (check log): "+e.getMessage());
        }

        // A "clean" build skips loading entirely and reuses whatever provider an earlier build
        // left.
        if( !"clean".equals(kind)){
            File structureFile = new File(project);
            if (!structureFile.exists()) {
                return new BuildResult(bid, "Project file does not exist: " + project);
            }

            if ("snapshot".equals(kind)) {
                // load the latest snapshot from the project's depot
                ModelSettings modelSettings = this.workspace.getLanguagePack().getProjectLoader().loadSettings(structureFile);
                // The project file's settings name a depot; its latest snapshot replaces the
                // provider, even a loaded local project.
                this.modelProvider =
                        modelSettings.getAssociate().rp.open(this.workspace.getLanguagePack()).
                                findDepotByName(modelSettings.getAssociate().depotName).getLatestSnapshot();

            } else if (this.modelProvider == null || this.modelProvider instanceof Snapshot) {
                // no model provider yet (or last build was against a snapshot): load a new one from the file
                this.modelProvider =
                        this.workspace.getLanguagePack().getProjectLoader().loadProject(structureFile);
            }  else {
                    // reuse an existing local project with the new settings
                    if (this.modelProvider != null && this.modelProvider instanceof LocalProject) {
                        // An existing local project takes the new settings and the new file, so
                        // later reloads from its project file use this path.
                        ModelSettings modelSettings = this.workspace.getLanguagePack().getProjectLoader().loadSettings(structureFile);
                        ((LocalProject) this.modelProvider).applySettings(modelSettings, true);
                        (((LocalProject) this.modelProvider)).setProjectFile(structureFile);
                    } else {
                        return new BuildResult(bid, "Cannot call build given this model provider " + this.modelProvider.getClass());
                    }

            }

        }

        if("full".equals(kind)) {
        }

        BuildResult buildResult = new ControllerBuilder
                (project, this.modelProvider, this.buildResults, kind, clean, incremental, bid, responder).build(wait).copy();

        // collect the build (regenerating the view models) when waiting or already complete
        if (wait || buildResult.isComplete())
        {
                // When not waiting and not yet complete, the caller must call collectBuild with
                // this id later to apply the build to the view models.
                buildResult = collectBuild( bid, null );
        }

        return buildResult;
    }


    /**
     * Collects the given build; the flag is not used.
     */
    public BuildResult collectBuild(int bid, boolean update) {

            return collectBuild(bid, null);
    }

    /**
     * Collects the given build and regenerates the view models when a newly completed
     * build is available; the spotlight argument is not used.
     */
    public BuildResult collectBuild(int bid, String spotlight)
    {
        try{

            if (this.buildResults.containsKey(bid))
            {

                BuildResult r = getBuildResult(bid);
                 if (r.isComplete())
                {
                    // Reference comparison: collecting the same completed build again returns it
                    // without regenerating anything.
                    if (currentBuild != r)
                    {
                        // With no view models yet, only the root at vid 0 is created, with
                        // spotlight depth viewIdCounter.
                        if(this.viewModels.size()==0) {
                            this.generateViewModel(DEFAULT_VID, this.viewIdCounter, this.hierarchyBeyondMeta, r);

                        } else {

                            for(ViewModel codemap : this.viewModels.values()) {
                                HeadwayLogger.info(" viewmodel cm: "+codemap.toString()+"  getdid says: "+codemap.getSpotlightDepth());

                                // other builds only mark view models without a spotlight depth
                                if (!r.getKind().equals("full") && !r.getKind().equals("snapshot") && codemap.getSpotlightDepth()<=-1)
                                {
                                    // For kinds other than "full" and "snapshot", a view model
                                    // with spotlight depth -1 or below is only marked incremental
                                    // and handed the result; all others are regenerated. A "full"
                                    // build regenerates depths -1 and 1 alike, while any other
                                    // kind marks the -1 one and regenerates the depth 1 one.
                                    codemap.setIncremental(true);
                                    codemap.setBuildResult(r);
                                } else {
                                    generateViewModel(codemap.getVid(), codemap.getSpotlightDepth(), this.hierarchyBeyondMeta, r);
                                }
                            }
                        }
                        // Set only after every view model is handled, so if an exception stops the
                        // loop, collecting the same id again retries the regeneration.
                        currentBuild = r;
                    }
                }
                return r;
            }
            else {
                // Unknown ids, including ones evicted from the five-entry map, get an error result
                // with percent done set to 100.
                BuildResult err = new BuildResult(bid, new String("Cannot collect buildID "+bid+", not in map"));
                err.setPercentDone(100);
                return err;
            }
        } catch (Exception e) {
            HeadwayLogger.warning("Problem regenerating codemap and collecting build");
            HeadwayLogger.logStackTrace(e);
            return new BuildResult(bid, e.getMessage());
        }
    }
    
    
    public BuildResult calculateBuildIssues(int bid, boolean clean, GetBuildIssuesCommand command) 
    {    
        BuildResult r = getBuildResult(bid);
        if(r!=null) { 
            ViewModel root = this.viewModels.get(DEFAULT_VID);
            if(root!=null) {
                // exclude dependencies from metrics as configured in the model
                boolean ignoreOnMetrics = false;
                try {
                   // If reading the setting throws, the metrics settings keep their earlier value
                   // and the calculation still runs.
                   ignoreOnMetrics = this.modelProvider.getSettings().isExcludeFromMetrics();

                   root.getStructureMap().getMetricsSettings().setExcludeFromMetrics(ignoreOnMetrics);

                } catch (Exception e) {
                    HeadwayLogger.warning("calculateBuildIssues: Failed to get exclude from metrics: "+e.getMessage());
                }
                r = root.calculateBuildIssues(clean, command);
            }
        } else {
            try
            {
                // An unknown or evicted id is logged with a stack trace and answered with an
                // "Invalid bid" result.
                throw new RuntimeException("Invalid bid");
            }
            catch (Exception e)
            {
                HeadwayLogger.logStackTrace(e);
                r = new BuildResult(bid, "Invalid bid");
            }
        }

        return r;
    }

    /**
     * Returns the build result for the given build id, or null.
     */
    public BuildResult getBuildResult(int bid) {

        Integer buildId = new Integer(bid);
        BuildResult buildResult = buildResults.get(buildId);
        if (buildResult != null && buildResult.isComplete()) {

        }

        return buildResult;
    }

    // The model view provider of the command server: the loaded project and the codemaps by vid.

    @Override
    public boolean hasModel() {
        return this.modelProvider != null;
    }

    /**
     * The loaded local project, or null when none is loaded (or a snapshot is).
     */
    @Override
    public LocalProject getProject() {
        return this.modelProvider instanceof LocalProject ? (LocalProject) this.modelProvider : null;
    }

    @Override
    public ModelLoader getProvider() {
        return this.modelProvider;
    }

    /**
     * The xbase model of the last build, or null before one.
     */
    @Override
    public XbModel getXbModel() {
        if (this.modelProvider != null && this.modelProvider.getCurrentModel() instanceof XbModel)
            return (XbModel) this.modelProvider.getCurrentModel();
        return null;
    }

    @Override
    public ViewModel getViewModel(int vid) {
        return this.viewModels.get(vid);
    }

    /**
     * The clients' view is the root view model: it is generated again with the given hierarchy
     * (see getSelection), so every later command of the view 0 runs on it.
     */
    @Override
    public View createView(boolean packageHierarchy) {
        return (View) getSelection(packageHierarchy);
    }

    @Override
    public View getDefaultView() {
        return (View) this.viewModels.get(DEFAULT_VID);
    }

    @Override
    public void restoreView(View view, boolean packageHierarchy) {
        setSelection((ViewModel) view, packageHierarchy);
    }

    @Override
    public JsonObject getDidList() {
        return toJson();
    }

    @Override
    public boolean hasCodemapManager(int vid) {
        return this.viewModels.get(vid) instanceof CodemapManager;
    }

    @Override
    public CodemapManager getCodemapManager(int vid) {
        return (CodemapManager) this.viewModels.get(vid);
    }

    /**
     * The server applies no filter of its own to a view.
     */
    @Override
    public boolean hasFilter(HiView view) {
        return false;
    }

    @Override
    public HiViewFilter getFilter(HiView view) {
        // hasFilter is always false, so reaching this is a caller error and fails with
        // IllegalStateException.
        throw new IllegalStateException("No filter for " + view + "; check hasFilter first");
    }

}
