package com.miretra.seaview;

import com.miretra.foundation.data.ResultsLoader;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ScopeResolver;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.xb.XbConfig;
import com.miretra.foundation.dependency.layout.Layout;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.View;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.runtime.LayeringNode;
import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.metrics.AnalysisProvider;
import com.miretra.foundation.xb.BuildSettings;
import com.miretra.util.ParameterSet;
import com.miretra.util.pattern.Rule;
import com.miretra.util.progress.TaskMonitor;
import com.miretra.util.properties.Listener;
import com.miretra.util.properties.Optionable;

import java.util.List;

/**
 * Settings and factories for one loaded model. It also extends LayoutSettings, so layout options
 * are read from the same object.
 */
public interface ModelContext extends LayoutSettings, Listener, Optionable, SeaviewContext {

    public String getName();



    public String getValue(String rd);


    public abstract String getLabel();

    public abstract String getDescription();

    public abstract String getIdentifier();

    public abstract String getVersion();


    public abstract ParameterSet getParameters();


    public abstract ProjectLoader getProjectLoader();


    public abstract ViewRoot[] getViewRoots();


    public abstract ViewRoot findViewRoot(String name);


    public abstract com.miretra.foundation.data.DataModel getDataModel();


    public abstract ScopeResolver getScopeResolver();

    public abstract com.miretra.foundation.graph.CollabGraph createCollabGraph(HiViewContext owner, boolean dependsOn);


    public abstract boolean isEnabled();


    public abstract ItemPersister createItemPersister(HiViewContext view, ResultsLoader configAndResultsLoader);


    public abstract com.miretra.foundation.hiView.ViewDefinition[] getViewDefinitions();


    public abstract XbConfig getXbConfig();


    /**
     * MemoryErrorHandler returns this value as its ErrorHandler threshold each time it is asked.
     */
    public abstract double getMemoryThreshold();

    public abstract Rule getInputRule();

    public abstract Rule getOutputRule();

    public abstract Object resolveProperty(String propertyName, HiViewObject source, String preference, boolean addToGraph);


    public abstract String getPrimaryText();

    public abstract String getSecondaryText();

    public abstract ClientHelper createClientHelper(String[] ratios);

    public abstract boolean applyLayering(HiViewContext context, List<com.miretra.foundation.layering.runtime.RuntimeLayer> list, String evaluator, String evaluator_params, String l_layout, String k_remain, String k_clone, String k_remove, String layer_size);

    public abstract void transfer(Object target, Object origin);
    
	/**
	 * Both legacy-mode accessors are deprecated. ModelLoader instead takes legacy mode as a
	 * constructor argument and passes it to BaseComponent.
	 */
	@Deprecated
	public boolean isLegacyMode();
	
	@Deprecated
	public void setLegacyMode(boolean isLegacy);

    /**
     * Holds the errors passed to addError; loading code can record failures here rather than stop.
     */
    public List<Throwable> getErrors();

    public void addError(Throwable e);
    
    IDiagram createDiagram(RuntimeLayering runtimeLayering);

    /** The title of the named application in this language edition. */
    String getTitle(String applicationName);

    /** The name of the project kind of this edition; names its per-user folders and files. */
    String getProjectName();

    /** The product name shown to the user (licence dialogs). */
    String getProductName();

    /** The short key of this edition (e.g. "java"). */
    String getKey();

    /** The language id of this edition, part of legacy option file names. */
    String getLanguageId();

    /** The licence baseline (the product label licences are issued for). */
    String getBaselineLabel();

    String getModelName();

    ViewRoot[] getBuilders();

    View defaultView();

    String getFlattenToEntityLabel();

    String getFlattenToLeafFolderLabel();

    View getView(boolean getDefault);

    String getEmptyText();

    BuildSettings getBuildSettings();

    Rule getTarget();

    Rule getTransformationRule();

    HiViewObject[] getHiViewObjects();

    Labeler getLayeringSource();

    View getPrimaryView();

    String resolvePath(String path);

    String getSourceName();

    TaskMonitor getTaskMonitor();

    ViewRoot getDefaultBuilder();

    ViewRoot getBuilder();

    ViewRoot findView(String viewName);

    boolean isBuilderOf(ViewRoot builder);

    CollabGraph createGraph(HiViewContext context, boolean withEvents);

    /** The builder of this edition's codemap view (the view stored actions are replayed on). */
    com.miretra.foundation.dependency.ViewBuilder getCodemapViewBuilder();

    boolean isModelReady();

    ItemPersister createLayout(HiViewContext context, Layout template);

    double getMemoryLimit();

    Object loadResource(String name, ViewNode v, String path, boolean dummyMode);

    String getDiagramName();

    void reportError(Throwable x);

    boolean applyRestructuring(HiViewContext context, List<LayeringNode> vertices, String source, String target,
            String outgoingLabel, String incomingLabel, String singleOutgoingLabel, String singleIncomingLabel,
            String kind);

    @Deprecated
    IDiagram newDiagram(RuntimeLayering galaxy);

    /** The loader of this edition's projects (also called its model data). */
    default ProjectLoader getModelData() {
        return getProjectLoader();
    }

    @Override
    default ProjectLoader getSettingsReader() {
        return getProjectLoader();
    }

    @Override
    default ProjectLoader getSettingsLoader() {
        return getProjectLoader();
    }

    /** The loader of the depots (snapshots) of this edition's projects. */
    default ProjectLoader getDepotModel() {
        return getProjectLoader();
    }

    /** How items are shown (module display, name format); shared by the whole application. */
    default DisplayPreferences getSettings() {
        return DisplayPreferences.getInstance();
    }

    /** Same as {@link #getSettings()}. */
    default DisplayPreferences getOptions() {
        return getSettings();
    }

    /** Same as {@link #getSettings()}. */
    default DisplayPreferences getPreferences() {
        return getSettings();
    }

    /** Same as {@link #getSettings()}. */
    default DisplayPreferences getModelSettings() {
        return getSettings();
    }

    /** The reader and writer settings of model files (the XB configuration). */
    default XbConfig getXbSupport() {
        return getXbConfig();
    }

    /** Same as {@link #getXbSupport()}: makes the readers and writers of model files. */
    default XbConfig getXbFactory() {
        return getXbConfig();
    }

    /** Whether containers are shown as modules by default: as the display settings say. */
    default boolean showsModules() {
        return getSettings().isShowAsModule();
    }

    /** The view root views are built from unless another is chosen: the default builder. */
    default ViewRoot getDefaultViewRoot() {
        return getDefaultBuilder();
    }

    /** The view root a project's main view is built from: the default builder. */
    default ViewRoot getMainViewRoot() {
        return getDefaultBuilder();
    }

    /** Whether views of this root are the project's main (root) view, the one that spans the whole model. */
    default boolean isRootView(ViewRoot viewRoot) {
        return viewRoot != null && viewRoot == getMainViewRoot();
    }

    /** The model's structure as built: a view built from the model already has it, so applying it changes nothing. */
    com.miretra.foundation.hiView.StructureDiff MODEL_STRUCTURE = new com.miretra.foundation.hiView.StructureDiff() {
        public String getName() {
            return "model";
        }

        public void apply(HiViewContext view) {
            // the view was built from the model, so it has this structure already
        }
    };

    /**
     * The structure (collaboration slice) views are checked against: the model's own structure
     * unless an edition defines a slice.
     */
    default com.miretra.foundation.hiView.StructureDiff getStructureDiff() {
        return MODEL_STRUCTURE;
    }

    /** The structure the levelized structure maps are refreshed with: the same as {@link #getStructureDiff()}. */
    default com.miretra.foundation.hiView.StructureDiff getMapDiff() {
        return getStructureDiff();
    }

    /** The filter counting every dependency: the granularity graphs are built at by default. */
    DependencyFilter ALL_DEPENDENCIES = (edge, mode) -> true;

    /** The view root the main hierarchy of a report is built from: the default builder. */
    default ViewRoot getViewRoot() {
        return getDefaultBuilder();
    }

    /** The view root the XS hierarchy is built from; the main one unless an edition says otherwise. */
    default ViewRoot getXsViewRoot() {
        return getViewRoot();
    }

    /** The view root layering diagrams are drawn on; the main one unless an edition says otherwise. */
    default ViewRoot getLayerableRoot() {
        return getViewRoot();
    }

    /** The labeler that names the model's items (the layering source). */
    default Labeler getLabeler() {
        return getLayeringSource();
    }

    /** The dependencies that count when a report builds the model's graph. */
    default DependencyFilter getGranularity() {
        return ALL_DEPENDENCIES;
    }

    /** The fat threshold of the default XS configuration (conf/xs.xml). */
    double DEFAULT_FAT_THRESHOLD = 120;

    /** The analysis restructuring measures views with, before or after the actions. */
    default AnalysisProvider getRestructuringConfig() {
        return post -> new Analysis(DEFAULT_FAT_THRESHOLD);
    }

    /** Same as {@link #getRestructuringConfig()}. */
    default AnalysisProvider getRestructureConfig() {
        return getRestructuringConfig();
    }

    /** Same as {@link #getRestructuringConfig()}. */
    default AnalysisProvider getRestructuringSettings() {
        return getRestructuringConfig();
    }

    /** The analysis a shown view is measured with: the restructuring one. */
    default AnalysisProvider getDisplayConfig() {
        return getRestructuringConfig();
    }

    /** The view root layering diagrams are checked on. */
    default ViewRoot getLayeringViewRoot() {
        return getLayerableRoot();
    }

    /** The dependencies a layering checks: the granularity of the model's graphs. */
    default DependencyFilter getLayeringConfig() {
        return getGranularity();
    }

    /** The labeler that resolves the meta level of a spotlight hierarchy. */
    default Labeler getMetaLevel() {
        return getLabeler();
    }

    /** The view root the leaves of a spotlight hierarchy come from. */
    default ViewRoot getLeafLevel() {
        return getLayerableRoot();
    }

    /** The rule exclude rules of a project are written in: the one input items are named by. */
    default Rule getViewport() {
        return getInputRule();
    }

    /** The rule transformation rules of a project are written in. */
    default Rule getSelectionState() {
        return getTransformationRule();
    }

    /** The restructuring model of this context: its action sets. */
    SystemModel getSystemModel();

    /** Same as {@link #getViewRoots()}: the views this edition builds. */
    default ViewRoot[] getLanguages() {
        return getViewRoots();
    }

    /** The view roots the metrics configuration is set up for. */
    default ViewRoot[] getViewSet() {
        return getViewRoots();
    }

}
