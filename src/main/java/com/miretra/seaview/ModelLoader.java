package com.miretra.seaview;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.action.RestructuringApplier;
import com.miretra.foundation.xb.BuildDelta;
import com.miretra.foundation.xb.Item;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.core.BaseComponent;
import com.miretra.util.pattern.TransformationSet;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.sort.Sorter;
import com.miretra.util.task.ErrorHandler;
import com.miretra.util.task.Task;
import com.miretra.util.task.TaskStage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Owns the current model and one view context per view root. LoadModelTask rebuilds or reuses the
 * model and then brings these views in line with it.
 */
public abstract class ModelLoader extends BaseComponent {
	
    private final ModelContext modelContext;
    private final List<ModelListener> listeners = new ArrayList<ModelListener>();
    private ErrorHandler errorHandler;
    private XbSettings currentModel = null;
    private final Map<ViewRoot, HiViewContext> views = new HashMap<ViewRoot, HiViewContext>();
    private boolean loaded = false;
    private boolean modified = false;
    private boolean violationsDetected = false;
    


    public ModelLoader(boolean legacyMode, ModelContext modelContext) {
        super(legacyMode);
        this.modelContext = modelContext;
        this.errorHandler = new MemoryErrorHandler(modelContext);
    }


    /** The name of the model (the form implementers give as {@link #getModelName()}). */
    public String getName() {
        return getModelName();
    }

    /** The version of the model (the form implementers give as {@link #getModelVersion()}). */
    public String getDescription() {
        return getModelVersion();
    }

    protected abstract XbSettings createModel(ProgressJob task);


    public abstract ModelSettings getSettings();

    /** The browser window the project is open in; null until a window opens it. */
    private com.miretra.seaview.browser.interaces.ClientContext client;

    /** Records the window the project is open in (the browser does so when it opens the project). */
    public void setClient(com.miretra.seaview.browser.interaces.ClientContext client) {
        this.client = client;
    }

    /** The window the project is open in, or null. */
    public com.miretra.seaview.browser.interaces.ClientContext getClient() {
        return client;
    }

    /** The actions of the window the project is open in. */
    public com.miretra.seaview.browser.interaces.ActionProvider getActions() {
        return client.getActions();
    }

    /** The holder of the panels of the window the project is open in: the main window attaches to it. */
    public com.miretra.widgets.panels.PanelHolder getImporter() {
        return client.getToolbar();
    }

    /** Same as {@link #getSettings()}: the project's configuration as its edition presents it. */
    public ModelSettings getConfig() {
        return getSettings();
    }

    /** Same as {@link #getSettings()}: the settings (e.g. excludes) the model is built with. */
    public ModelSettings getModelSettings() {
        return getSettings();
    }

    /** The project this loader reads: the loader itself, which holds its settings and resources. */
    public ModelLoader getProject() {
        return this;
    }

    /** The icons of the project's items: those of the language pack it is read with. */
    public com.miretra.widgets.icons.IconFactory getIconLibrary() {
        return ((com.miretra.seaview.browser.interaces.ClientLanguagePack) getLanguagePack()).getIconFactory();
    }

    /** The scopes of the project's items by name: those of the language pack it is read with. */
    public com.miretra.foundation.hiView.ScopeResolver getScopes() {
        return ((com.miretra.seaview.browser.interaces.ClientLanguagePack) getLanguagePack()).getScopeFactory();
    }

    /** The folder (under images/) of the images proper to the project's language. */
    public String getImageFolder() {
        return getLanguagePack().getLanguageId();
    }

    /**
     * The names ([0]) and icons ([1]) of the levels the project defines for itself, which take the
     * place of the configured ones; empty, as the project settings hold no level definitions.
     */
    public java.util.List<String[][]> getLevelDefinitions() {
        return java.util.Collections.emptyList();
    }

    /** The specification of this model: its name and its settings. */
    public ProjectSpec getProjectSpec() {
        return new ProjectSpec(getModelName(), getSettings());
    }

    /** Whether the loader has settings to build its model from. */
    public boolean isConfigured() {
        return getSettings() != null;
    }


    public abstract ModelFactory getModelFactory();


    /** The key the loader is cached and found under (its file or its snapshot location). */
    public abstract String getCacheKey();

    public abstract String getModelName();

    public abstract String getModelVersion();

    /** Whether the model can be read incrementally. */
    public abstract boolean supportsIncremental();

    /** Whether the content is shown the current (normal) way, not as older versions did (legacy mode). */
    public final boolean isNormal() {
        return !isLegacyMode();
    }

    /** Same as {@link #getModelContext()}: the language pack the model is read with. */
    public final ModelContext getLanguagePack() {
        return getModelContext();
    }

    public final ModelContext getModelContext() {
        return modelContext;
    }

    public final XbSettings getCurrentModel() {
        return currentModel;
    }

    /** Same as {@link #getCurrentModel()}: the loaded model, or null. */
    public final XbSettings getModel() {
        return currentModel;
    }

    /** Same as {@link #getCurrentModel()}: the loaded model, or null. */
    public final XbSettings getXbSettings() {
        return getCurrentModel();
    }

    /** The settings the model is built from (see {@link #getSettings()}). */
    public ModelSettings getBuilderSettings() {
        return getSettings();
    }

    public final boolean isLoaded() {
        return isLoaded(true);
    }

    /**
     * With viewCheck, a loader not flagged as loaded still counts as loaded if any of its views
     * reports loaded.
     */
    public final boolean isLoaded(boolean viewCheck) {
        if (!this.loaded) {
            if (viewCheck) {
                Iterator it = this.views.values().iterator();
                while (it.hasNext()) {
                    final HiViewContext vc = (HiViewContext) it.next();
                    if (vc.isLoaded()) return true;
                }
            }
            return false;

        } else {
            return true;
        }
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Whether any item of the loaded model is hidden (e.g. by hiding tagged items); with edges,
     * hidden dependencies count too. False while no model is loaded.
     */
    public boolean hasHiddenItems(boolean edges) {
        XbSettings model = getCurrentModel();
        if (model == null || model.graph == null)
            return false;
        com.miretra.foundation.graph.GraphNodeIterator nodes = model.graph.nodeIterator();
        while (nodes.hasNext()) {
            Object data = nodes.next().data;
            if (data instanceof com.miretra.foundation.xb.TaggableElement && ((com.miretra.foundation.xb.TaggableElement) data).isHidden())
                return true;
        }
        if (edges) {
            com.miretra.foundation.graph.EdgeIterator it = model.graph.edgeIterator();
            while (it.hasNext())
                if (it.next().isHidden())
                    return true;
        }
        return false;
    }

    /** The source paths of the project (where its sources are found); null without settings. */
    public com.miretra.util.paths.SourcePaths getSourceSettings() {
        ModelSettings settings = getSettings();
        return settings == null ? null : settings.getSourcePaths();
    }

    /** The transformations of the project's names; empty without settings. */
    public List<com.miretra.util.pattern.ParsedLine> getTransformations() {
        ModelSettings settings = getSettings();
        return settings == null ? new ArrayList<com.miretra.util.pattern.ParsedLine>() : settings.getTransformations();
    }

    /** Whether the model's settings hold changes not yet saved. */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Same as {@link #setModified(boolean)}: marks the settings as holding unsaved changes. */
    public void setChanged(boolean changed) {
        setModified(changed);
    }

    /**
     * Returns null on any failure, which is logged. execute passes the result straight on to
     * needsTransformation.
     */
    public final TransformationSet getTransformationSet() {
        try {
            return new TransformationSet(this.getSettings().getTransformations());
        }
        catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
            return null;
        }
    }

    /**
     * Mode 0 always releases. Mode 1 releases only a non-reusable model. Any other mode keeps the
     * model. A graph dispose failure is only logged, so the views are still disposed and cleared.
     */
    public final void releaseModel(int mode) {
        if (currentModel != null && (mode == 0 || (!currentModel.isReusable() && mode == 1))) {
            HeadwayLogger.info("Destroying before model reload");
            if (currentModel.graph != null) {
                try {
                    currentModel.graph.dispose();
                }
                catch (Exception e) {
                    HeadwayLogger.warning(e.getMessage());
                }
            }
            currentModel = null;
            try {
                Iterator it = views.values().iterator();
                while (it.hasNext()) {
                    ((HiViewContext) it.next()).dispose();
                }
            }
            catch (Exception e) {
                HeadwayLogger.logStackTrace(e);
            }
            views.clear();
        }
    }

    public final HiViewContext getRootView() {
        return getView(this.modelContext.getMainViewRoot());
    }

    /** The view that owns the loaded model: the main view; its getModel() is the current model. */
    public final HiViewContext getOwnerContext() {
        return getRootView();
    }

    /** Where the dependency graph of the given kind of view (its view root) comes from. */
    public final GraphSource getGraphSource(ViewRoot kind) {
        return new GraphSource(getView(kind));
    }

    /** The view the project is set up to show (its main view); its settings are the model it shows. */
    public final HiViewContext getConfiguration() {
        return getRootView();
    }

    /** What spotlight hierarchies are built with: the meta and leaf levels of the model's context. */
    public final ModelContext getHierarchySettings() {
        return getModelContext();
    }

    /** Where the hierarchies a perspective names are found: the model's context. */
    public final ModelContext getHierarchyModel() {
        return getModelContext();
    }

    public final HiViewContext getView(ViewRoot viewRoot) {
        return views.get(viewRoot);
    }
    
    /** Refreshes the nodes of a view whose structure was changed, as a model update refreshes them. */
    public final void refreshView(HiViewContext vc) {
        HiViewObject.refresh(vc.root);
    }

    /** Records that an architecture check found violations in a view of this project. */
    public final void setViolationsDetected(boolean violationsDetected) {
        this.violationsDetected = violationsDetected;
    }

    public final void removeView(ViewRoot viewRoot) {
        if (getView(viewRoot) != null) {
            views.remove(viewRoot);
        }
    }
    
    
    /**
     * Disposes every view except theOne, but then clears the whole map, so theOne is also dropped
     * from this loader. Passing null disposes all views.
     */
    public final void closeOthers(HiViewContext theOne) {
        try {
            Iterator it = views.values().iterator();
            while (it.hasNext()) {
                HiViewContext vc = (HiViewContext) it.next();
                if (vc != theOne) {
                    vc.dispose();
                }
            }
        }
        catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
        }
        views.clear();
    }

    public final HiViewContext[] getAllViews() {
        Collection vals = views.values();
        HiViewContext[] ar = new HiViewContext[vals.size()];
        vals.toArray(ar);
        return ar;
    }

    /**
     * Any previous context for the same root is disposed before it is replaced. A dispose failure
     * is logged and the new context is still stored.
     */
    public final void putView(ViewRoot viewRoot, HiViewContext vc) {
        try {
            // destroy old version of this view
            HiViewContext existingVC = getView(viewRoot);
            if (existingVC != null) {
                existingVC.dispose();
            }
        }
        catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
        }
        views.put(viewRoot, vc);
    }

    /**
     * Loads the model now, on the calling thread, and returns it (an XbSettings); a failure of the
     * load is thrown. Batch reports and publishers use this form.
     */
    public class LoadJob {

        public Object execute() {
            LoadModelTask task = new LoadModelTask();
            task.runNow();
            if (task.getFailure() != null) {
                throw new IllegalStateException("Loading the model failed", task.getFailure());
            }
            return getCurrentModel();
        }
    }

    /** Same as {@link LoadJob}: build() returns the loaded model. */
    public class SettingsBuilder {

        public Object build() {
            return new LoadJob().execute();
        }
    }

    /** Same as {@link LoadJob}: load() returns the loaded model. */
    public class XbLoader {

        public Object load() {
            return new LoadJob().execute();
        }
    }

    /** Same as {@link LoadJob}: load() returns the loaded model. */
    public class Loader {

        public Object load() {
            return new LoadJob().execute();
        }
    }

    /** Same as {@link LoadJob}: load() returns the loaded model. */
    public class LoadingContext {

        public Object load() {
            return new LoadJob().execute();
        }
    }

    /** Same as {@link LoadJob}: build() returns the loaded model. */
    public class XbBuilder {

        public Object build() {
            return new LoadJob().execute();
        }
    }

    /**
     * Loads the model as an XBase (see {@link LoadJob}); a model read back from a file rather than
     * built by a builder is given an XBase over its graph.
     */
    public class XBaseBuilder {

        public Object build() {
            XbSettings model = (XbSettings) new LoadJob().execute();
            if (model == null || model instanceof com.miretra.foundation.xb.XBase) {
                return model;
            }
            com.miretra.foundation.xb.XBase base = new com.miretra.foundation.xb.XBase(model.graph,
                    model.source instanceof com.miretra.foundation.xb.XBuilder ? (com.miretra.foundation.xb.XBuilder) model.source : null);
            base.flags.setLite(model.flags.isLite());
            return base;
        }
    }

    /** Same as {@link XBaseBuilder}: load() returns the loaded model as an XBase. */
    public class XBaseLoader {

        public Object load() {
            return new XBaseBuilder().build();
        }
    }

    /** Same as {@link LoadJob}: loadModel() returns the loaded model. */
    public class ModelBuilder {

        public Object loadModel() {
            return new LoadJob().execute();
        }
    }

    public class LoadModelTask extends Task {

        private final int mode;
        private final boolean discardPrevious;

        public LoadModelTask() {
            this(0, true);
        }

        public LoadModelTask(int mode, boolean discardPrevious) {
            super("Load model", true, true);
            this.mode = mode;
            this.discardPrevious = discardPrevious;
        }

        /** Public: the server's builder runs the load on its own thread and listens to it. */
        @Override
        public final Object execute() {
            // Captured before releaseModel, which may set currentModel to null.
            boolean pristine = ModelLoader.this.currentModel == null;
            releaseModel(this.mode);
            // && binds tighter than ||. A model is created when none remains, or when a reusable
            // model was kept in mode 1. Otherwise the existing model is kept and listeners are not
            // notified.
            if (ModelLoader.this.currentModel == null || ModelLoader.this.currentModel.isReusable() && mode == 1) {
                if (ModelLoader.this.currentModel != null && this.discardPrevious) {
                    ModelLoader.this.currentModel.setActive(false);
                }
                ModelLoader.this.currentModel = createModel(this);
                if (ModelLoader.this.currentModel != null) {
                    // The new model stays active only if it is reusable, mode is not 0 and
                    // discardPrevious is false.
                    if (!ModelLoader.this.currentModel.isReusable() || this.mode == 0 || this.discardPrevious) {
                        ModelLoader.this.currentModel.setActive(false);
                    }
                }
                if (ModelLoader.this.currentModel == null) {
                    return null;
                }
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).modelLoaded(ModelLoader.this);
                }
            }
            TransformationSet transformations = getTransformationSet();
            if (ModelLoader.this.currentModel.needsTransformation(transformations)) {
                ModelLoader.this.currentModel.applyTransformations(transformations, this);
            }
            else if (ModelLoader.this.currentModel.isReusable()) {
                ModelLoader.this.currentModel.refresh();
            }

            TaskStage loadStage = new TaskStage(this, "Sorting");
            this.beginStage(loadStage);

            // resolve name clashes between items
            HashMap itemsByName = new HashMap();

            // Nodes are sorted first, so clash suffixes depend on sort order and not on graph
            // iteration order.
            Collection ecol = ModelLoader.this.currentModel.graph.getNodes();
            NodeKey[] ar = new NodeKey[ecol.size()];
            ecol.toArray(ar);
            Sorter.sort(ar);

            // Non-top items are named first, then top classes. Because itemsByName is shared, a
            // top class that clashes with an earlier item is the one renamed or excluded.
            resolveClashes(false, itemsByName, ar);
            // top classes are handled after the others
            if (ModelLoader.this.currentModel.getTopClassCount() > 0) {
                resolveClashes(true, itemsByName, ar);
            }

            // Existing views survive only for a reusable model with no top classes and no errors.
            // Otherwise every view is closed.
            if (getCurrentModel().isReusable() && getCurrentModel().getTopClassCount() == 0 && getCurrentModel().getErrorCount() == 0) {
            	ModelLoader.this.currentModel.update();
                BuildDelta delta = getCurrentModel().getBuild().getDelta();
                // When the build adds or removes nodes, restructurable views are rebuilt and all
                // others removed. Removal happens after the loop so the map is not changed while
                // it is being iterated.
                if (delta != null &&
                        (delta.getAddedNodes().size() > 0 || delta.getRemovedNodes().size() > 0)) {
                    // remove views on changed roots, except for those that get restructured
                    List viewsToRemove = new ArrayList();
                    Iterator it = views.values().iterator();
                    while (it.hasNext()) {
                        HiViewContext vc = (HiViewContext) it.next();
                        if (vc.viewRoot.isRestructurable()) {
                            HiViewObject.refresh(RestructuringApplier.apply(ModelLoader.this.currentModel, vc,
                                    vc.viewRoot, vc.viewRoot.getDefinition(), null, null, null).root);
                        } else viewsToRemove.add(vc.viewRoot);
                    }
                    it = viewsToRemove.iterator();
                    while (it.hasNext()) {
                        removeView((ViewRoot) it.next());
                    }

                } else {
                    // refresh views
                    Iterator it = views.values().iterator();
                    while (it.hasNext()) {
                        HiViewContext context = (HiViewContext) it.next();
                        HiViewObject.refresh(context.root);
                        context.root.setFlag(3, true);
                        context.root.setFlag(4, true);
                        context.root.setChanged(true);
                    }
                }
            } else {
                closeOthers(null);
            }
            // True only when no model existed before this load.
            ModelLoader.this.currentModel.setPristine(pristine);

            endStage(loadStage);
            return ModelLoader.this.currentModel;
        }

        /**
         * The first item with a name keeps it. Later ones get "_" plus the count already holding
         * that name, so three items named Foo become Foo, Foo_1 and Foo_2. With clash resolution
         * off, later duplicates are excluded from the model, flagged 'N' and not added to the
         * list.
         */
        private void resolveClashes(boolean getTopClasses, HashMap itemsByName, Object[] ar) {
            for (int i = 0; i < ar.length; i++) {
                NodeKey key = (NodeKey) ar[i];
                if (key.data instanceof Item) {
                    Item item = (Item) key.data;
                    if ((item.isTopClass() && getTopClasses) || (!item.isTopClass() && !getTopClasses)) {
                        ArrayList itemsWithSameName = (ArrayList) itemsByName.get(item.getName());
                        if (itemsWithSameName == null) {
                            ArrayList obs = new ArrayList();
                            obs.add(item);
                            itemsByName.put(item.getName(), obs);
                        }
                        else if (ModelLoader.this.getSettings().resolveNameClashes()) {
                            String newName = item.getName() + "_" + itemsWithSameName.size();
                            HeadwayLogger.warning("Clash resolved on \"" + item.getFullName() + "\" to \"" + newName + "\"");

                            itemsWithSameName.add(item);
                            // resolve the clash by appending the number of items with the same name
                            item.setName(newName);
                            item.setClashFlag('Y');

                        }
                        else {
                            HeadwayLogger.warning("Clash unresolved on \"" + item.getFullName() + "\" to \"" + item.getName() + "\"");

                            ModelLoader.this.currentModel.exclude(key);

                            item.setClashFlag('N');

                        }
                    }
                }
            }
        }
    }

}
