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

    /** The hierarchy (view root) of the given name, as named in a perspective's configuration. */
    default ViewRoot findHierarchy(String name) {
        return findViewRoot(name);
    }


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

    /** The rule the items are named by, in which exclude rules are written; same as {@link #getInputRule()}. */
    default Rule getRule() {
        return getInputRule();
    }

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

    /**
     * The view shown now: the current hierarchy view, else this edition's own view.
     */
    default View getCurrentView() {
        View shown = SeaviewState.getInstance().getCurrentHiView();
        return shown != null ? shown : getView(false);
    }

    /** Same as {@link #getCurrentView()}. */
    default View getCurrentModel() {
        return getCurrentView();
    }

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

    /** The manager that opens this edition's project files: its project loader. */
    default ProjectLoader getProjectManager() {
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

    /**
     * The scope of the collaboration graph layering diagrams are checked against: the whole view
     * the graph is built in (the scope has no root of its own).
     */
    default com.miretra.foundation.hiView.HiViewScope getCollabSettings() {
        return new com.miretra.foundation.hiView.HiViewScope() {
            public com.miretra.foundation.hiView.HiViewObject getScopeRoot() {
                return null;
            }

            public boolean contains(com.miretra.foundation.hiView.HiViewObject node) {
                return true;
            }
        };
    }

    /** Whether XS offenders can be checked: the pack has a view their hierarchy is built from. */
    default boolean supportsXsOffenders() {
        return getViewRoots() != null && getViewRoots().length > 0;
    }

    /**
     * The XS offenders of the model: the items of the hierarchy (the root included) whose value of
     * the XS measure is over 0, once it has been computed on them, in tree order.
     */
    default Object createOffendersReader(HiViewContext hierarchy, com.miretra.foundation.metrics.XsCalculator xs) {
        return new com.miretra.seaview.pages.collectors.OffendersReader() {
            @Override
            public List getItems() {
                List<HiViewObject> offenders = new java.util.ArrayList<HiViewObject>();
                java.util.Deque<HiViewObject> todo = new java.util.ArrayDeque<HiViewObject>();
                todo.push(hierarchy.root);
                while (!todo.isEmpty()) {
                    HiViewObject o = todo.pop();
                    com.miretra.foundation.hiView.AttributeValue v = o.getMeasureValue(xs.getMeasure());
                    if (v != null && v.getValue() != null && v.getValue().doubleValue() > 0)
                        offenders.add(o);
                    for (int i = o.getChildCount() - 1; i >= 0; i--)
                        todo.push(o.getChildren().get(i));
                }
                return offenders;
            }
        };
    }

    /** Whether the pack can find and store the XS offenders of a model (see {@link #supportsXsOffenders()}). */
    default boolean canPersistOffenders() {
        return supportsXsOffenders();
    }

    /**
     * The XS offenders of the model under the configuration: the XS is computed over the model's
     * nodes, and the offenders are those of {@link #createOffendersReader}, in tree order.
     */
    default Object getOffenders(HiViewContext model, com.miretra.seaview.metrics.config.XsConfiguration config) {
        com.miretra.foundation.metrics.XsCalculator xs = new com.miretra.foundation.metrics.XsCalculator(config.getMetric(), 0.0);
        xs.compute(model.root, true, true);
        List offenders = ((com.miretra.seaview.pages.collectors.OffendersReader) createOffendersReader(model, xs)).getItems();
        return new com.miretra.seaview.pages.collectors.OffenderCollector(offenders);
    }

    /** The XS offenders of the model under the first configuration of the list. */
    default Object getOffenders(HiViewContext model, com.miretra.seaview.metrics.config.MetricList metrics) {
        return getOffenders(model, metrics.getConfig(0));
    }

    /** The reader and writer of the pack's model files. */
    default com.miretra.foundation.xb.XBReaderWriter getXBReaderWriter() {
        return getXbConfig();
    }

    /** Whether a published snapshot carries the XS offenders (see {@link #supportsXsOffenders()}). */
    default boolean hasXsOffenders() {
        return supportsXsOffenders();
    }

    /**
     * Writes the XS offenders of the hierarchy (see {@link #createOffendersReader}) as items with
     * their XS value, name, type and size, which {@link com.miretra.seaview.pages.collectors.OffendersReader} reads back.
     */
    default ItemPersister createXsOffenders(HiViewContext artifacts, com.miretra.foundation.metrics.XsCalculator xs) {
        final List offenders = ((com.miretra.seaview.pages.collectors.OffendersReader) createOffendersReader(artifacts, xs)).getItems();
        return new com.miretra.seaview.pages.collectors.OffendersReader() {
            @Override
            public List getItems() {
                return offenders;
            }

            @Override
            protected void writeItem(com.miretra.util.xml.XMLPrinter out, HiViewObject item, com.miretra.util.properties.PropertyMap pm) {
                out.attribute("xs", item.getMeasureValue(xs.getMeasure()).getValue().longValue());
                out.attribute("xs-name", item.getName(true));
                out.attribute("xs-type", item.getTypeName());
                out.attribute("size", item.getSize());
            }
        };
    }

    /** The view the model's graph is built over: the default view (the hierarchy itself when it has none). */
    default View getGraphRoot() {
        return defaultView();
    }

    /**
     * The graph a lite snapshot holds: the collaboration graph of the whole hierarchy (written
     * without node details).
     */
    default CollabGraph createLiteGraph(HiViewContext hierarchy, boolean rebuild) {
        return hierarchy.buildCollabGraph(getCollabSettings(), rebuild);
    }

    /** The components that slice the model for publishing; this pack has none of its own. */
    default com.miretra.foundation.hiView.HiViewComponent[] getComponents() {
        return new com.miretra.foundation.hiView.HiViewComponent[0];
    }

    /** Whether items show their module icon: as the display settings say (see {@link #showsModules()}). */
    default boolean showModuleIcon() {
        return showsModules();
    }

    /** How items are written to and read back from files: the XB configuration. */
    default XbConfig getPersistence() {
        return getXbConfig();
    }

    /** The view root the checked model's view is built from: the main view root. */
    default ViewRoot getViewConfig() {
        return getMainViewRoot();
    }

    /** The scope of the collaboration graph layerings are checked on (see {@link #getCollabSettings()}). */
    default com.miretra.foundation.hiView.HiViewScope getGraph() {
        return getCollabSettings();
    }

    /**
     * Writes the architecture violations to a file in the given format (only "JSON" is known): the
     * feature checked, the source folder, link and the other given settings, then one entry per
     * violation with its source, target, relation, weight and the diagram's message.
     */
    default void exportViolations(HiViewContext context, List<com.miretra.foundation.layering.runtime.LayeringViolation> violations,
            String file, String format, String feature, String sourcePath, String linkUrl, String cme, String idir) {
        if (!"JSON".equalsIgnoreCase(format))
            throw new IllegalArgumentException("Unknown violations format " + format);
        java.io.File target = new java.io.File(file);
        if (target.getAbsoluteFile().getParentFile() != null)
            target.getAbsoluteFile().getParentFile().mkdirs();
        try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(target), java.nio.charset.StandardCharsets.UTF_8)) {
            javax.json.stream.JsonGenerator g = javax.json.Json.createGenerator(w);
            g.writeStartObject();
            String[][] settings = { { "feature", feature }, { "source-path", sourcePath }, { "link-URL", linkUrl }, { "cme", cme }, { "idir", idir } };
            for (String[] setting : settings) {
                if (setting[1] != null)
                    g.write(setting[0], setting[1]);
            }
            g.writeStartArray("violations");
            for (com.miretra.foundation.layering.runtime.LayeringViolation v : violations) {
                com.miretra.foundation.layering.runtime.LSRDependency d = v.getDependency();
                com.miretra.foundation.layering.runtime.RuntimeDependency rd = d instanceof com.miretra.foundation.layering.runtime.RuntimeDependency
                        ? (com.miretra.foundation.layering.runtime.RuntimeDependency) d : null;
                g.writeStartObject();
                g.write("source", rd != null ? rd.getSourceName() : d.getNavigatableSourceName());
                g.write("target", rd != null ? rd.getTargetName() : d.getNavigatableTargetName());
                if (rd != null && rd.getRelation() != null)
                    g.write("relation", rd.getRelation());
                g.write("weight", d.getWeight());
                if (v.getLabel() != null)
                    g.write("message", v.getLabel());
                g.writeEnd();
            }
            g.writeEnd();
            g.writeEnd();
            g.close();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The language the pack reads, as files name it (the "language" attribute of a snapshot script): its key. */
    default String getLanguage() {
        return getKey();
    }

    /** The class-path folder the application's images lie in (repository, depot, snapshot icons). */
    default String getIconPath() {
        return "/images";
    }

    /**
     * The depot model of this edition's projects: the metrics manager of its models, and the loader
     * of its projects (handing on to {@link #getProjectLoader()}).
     */
    default DepotModel getDepotModel() {
        return new DepotModel(this);
    }

    /** What measures the models of this pack (their tanglicity and complexity): the depot model. */
    default com.miretra.foundation.metrics.MetricsManager getMeasureFactory() {
        return getDepotModel();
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

    /** The factory of the default view root. */
    default com.miretra.foundation.hiView.ViewFactory getViewFactory() {
        return getDefaultViewRoot().getFactory();
    }

    /** The builder of the collaboration graph over the default view, as {@link ViewModel} makes it. */
    default com.miretra.foundation.dependency.RollupBuilder getCollaborationSlicer() {
        return new ViewModel(this).getCollaborationSlicer();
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

    /** The dependencies the model's measures count by default: those of the dependency filter, taken forward. */
    default com.miretra.foundation.hiView.GraphFilter getDefaultFilter() {
        DependencyFilter filter = getDependencyFilter();
        return edge -> filter.accepts(edge, 1);
    }

    /** Same as {@link #getGranularity()}: the dependencies the graphs of views are built from. */
    default DependencyFilter getDependencyFilter() {
        return getGranularity();
    }

    /**
     * The dependencies that count when a report builds the model's graph (all of them), and the
     * level whose biggest tangle is measured ({@link #getTangleLevel()}).
     */
    default ModelGranularity getGranularity() {
        return new ModelGranularity(ALL_DEPENDENCIES, getTangleLevel());
    }

    /** The fat threshold of the default XS configuration (conf/xs.xml). */
    double DEFAULT_FAT_THRESHOLD = 120;

    /** The analysis restructuring measures views with, before or after the actions. */
    default AnalysisProvider getRestructuringConfig() {
        return post -> new Analysis(DEFAULT_FAT_THRESHOLD);
    }

    /** Same as {@link #getRestructuringConfig()}: the configuration of the restructuring engine. */
    default AnalysisProvider getEngineConfig() {
        return getRestructuringConfig();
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

    /**
     * The layering the issues of a model are counted against. The pack holds no diagram of its
     * own, so it is an empty container: every dependency fed back in a tangle of the model is an
     * issue (see ViolationIssues.collectViolatingEdges).
     */
    default com.miretra.foundation.layering.runtime.CellContainer getIssueTypes() {
        return new com.miretra.foundation.layering.runtime.CellContainer(null, false);
    }

    /**
     * Same as {@link #exportViolations}: writes the architecture violations to a file in the
     * given format.
     */
    default void writeViolations(HiViewContext context, List<com.miretra.foundation.layering.runtime.LayeringViolation> violations,
            String file, String format, String feature, String sourcePath, String linkUrl, String cme, String idir) {
        exportViolations(context, violations, file, format, feature, sourcePath, linkUrl, cme, idir);
    }

    /** The diagram of a runtime layering (see {@link #createDiagram(RuntimeLayering)}). */
    default IDiagram getDiagram(RuntimeLayering layering) {
        return createDiagram(layering);
    }

    /**
     * The scope of the summary graph violations are raised on: the collaboration graph of the
     * view's top items (see {@link #getCollabSettings()}).
     */
    default com.miretra.foundation.hiView.HiViewScope getSummaryLevel() {
        return getCollabSettings();
    }

    /**
     * The scope of the detailed graph violations are raised on. The views of this pack keep one
     * graph per container and build it from the entities below, so it is the summary's scope.
     */
    default com.miretra.foundation.hiView.HiViewScope getDetailLevel() {
        return getCollabSettings();
    }

    /** The level whose biggest tangle the key measures report: the tangle of classes. */
    default com.miretra.foundation.hiView.TangleLevel getTangleLevel() {
        return new com.miretra.foundation.hiView.TangleLevel("class");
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
