/*
 * Stores a run's objects by name on an XmlSource whose document the collectors fill. When no value
 * was stored, it derives some: the graph is the hierarchy's graph folded to outer items, the
 * threshold list comes from a calculator or a threshold, and the metric source wraps a calculator.
 * Child contexts from forElement share the parent's stream and Status object. getTop climbs the
 * parent chain, and the XB settings, the main hierarchy and the XS hierarchy are stored there so
 * that every element context of the run finds them.
 */
package com.miretra.seaview.pages;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.Measure;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.Layering;
import com.miretra.foundation.layering.LayeringDefinition;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.LayeringSource;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.metrics.MetricSource;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.metrics.MetricsEvaluator;
import com.miretra.foundation.metrics.ThresholdList;
import com.miretra.foundation.metrics.XsCalculator;
import com.miretra.foundation.restructuring.actions.ActionSetHolder;
import com.miretra.foundation.restructuring.actions.TransformationContext;
import com.miretra.foundation.restructuring.model.ActionList;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.util.xml.XmlSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The working context of a report or publish run: the XML document the collectors build, the
 * stream messages go to, and the named objects (language pack, project, hierarchies, layerings,
 * thresholds) that the caller sets and the collectors read or fill in. A context made by
 * {@link #forElement} writes into one element and sees the properties of the context it came from.
 * The model settings and hierarchies are kept by the topmost context, so that what a nested
 * collector builds is seen by the whole run and by its caller.
 * In each typed getter the flag says whether the value is required (an XmlException when absent).
 */
public class ViewContext extends XmlSource {

	static final String LANGUAGE_PACK = "language-pack";
	static final String MODEL_LOADER = "model-loader";
	static final String REPOSITORY = "repository";
	static final String XB = "xb";
	static final String HIVIEW = "hv";
	static final String COMPARE_HIVIEW = "compare-hv";
	static final String XS_HIVIEW = "xs-hv";
	static final String LAYERABLE_HIVIEW = "layerable-hv";
	static final String TRANSFORMATION_CONTEXT = "transformation-context";
	static final String ACTION_SET_HOLDER = "action-set-holder";
	static final String ACTIONS = "actions";
	static final String LAYERING = "layering";
	static final String LAYERING_RUNTIME = "layering-runtime";
	static final String PAD_LAYERING = "pad-layering";
	static final String PAD_RUNTIME = "pad-runtime";
	static final String LAYERING_DEFINITION = "layering-definition";
	static final String ARCHITECTURE = "architecture";
	static final String ARCHITECTURE_SYSTEM = "architecture-system";
	static final String DEPOT = "depot";
	static final String SPECIFICATION = "specification";
	static final String GRAPH = "graph";
	static final String SNAPSHOT = "snapshot";
	static final String XS_CALCULATOR = "xs-calculator";
	/**
	 * The constant is named METRIC_SOURCE but the key is "xs-threshold-metric"; getMetricSource
	 * checks this key before deriving anything.
	 */
	static final String METRIC_SOURCE = "xs-threshold-metric";
	static final String METRIC_THRESHOLD = "metric-threshold";
	static final String THRESHOLD_LIST = "threshold-list";

	/** Where the run reports what it does ("Writing ...", progress steps). */
	public final PrintStream out;

	/** Progress steps of a long run; echoed to {@link #out} when the context was made to echo. */
	public final Status status;

	/** A context whose document has the given (parentless) element as its root. */
	public ViewContext(Element root, PrintStream out) {
		// Echo defaults to true, so a context made this way prints its progress steps.
		this(root, out, true);
	}

	/** As above; echo says whether progress steps are printed to out. */
	public ViewContext(Element root, PrintStream out, boolean echo) {
		super(new Document(root));
		this.out = out;
		// The Status belongs to this context, and element contexts reuse it, so a step begun in
		// one context may be ended in another.
		this.status = new Status(echo);
	}

	/** A context writing into one element of the parent's document, sharing its stream. */
	protected ViewContext(ViewContext parent, Element element) {
		// The child writes into the given element but prints and times its steps through the
		// parent's stream and Status.
		super(parent, element);
		this.out = parent.out;
		this.status = parent.status;
	}

	@Override
	public XmlSource forElement(Element element) {
		return new ViewContext(this, element);
	}

	/** The topmost context, which outlives the element contexts made from it. */
	private XmlSource getTop() {
		XmlSource s = this;
		// The climb ends at a context with no parent, or at the first ancestor that is not a
		// ViewContext.
		while (getParentOf(s) != null)
			s = getParentOf(s);
		return s;
	}

	private static XmlSource getParentOf(XmlSource s) {
		// Only a ViewContext exposes a parent here; any other XmlSource is treated as a top.
		return s instanceof ViewContext ? ((ViewContext) s).getParent() : null;
	}

	// ---- plain named values

	public void setProperty(String key, Object value) {
		put(key, value);
	}

	/** Sets the value on the topmost context, so that every context of this run sees it. */
	public void setPersistentProperty(String key, Object value) {
		getTop().put(key, value);
	}

	/** The named value, or null. */
	public Object getProperty(String key) {
		return getProperty(key, false);
	}

	public void setAttribute(String key, Object value) {
		put(key, value);
	}

	public Object getAttribute(String key) {
		return getProperty(key, false);
	}

	public Object get(String key) {
		return getProperty(key, false);
	}

	/** An option for the collectors, such as "use-module-icon" or "apply-active-set". */
	public void setOption(String key, Object value) {
		put(key, value);
	}

	// ---- model

	/** The language pack the model is read with. */
	public void setLanguagePack(ModelContext languagePack) {
		put(LANGUAGE_PACK, languagePack);
	}

	public ModelContext getModelContext(boolean required) {
		return (ModelContext) getProperty(LANGUAGE_PACK, required);
	}

	/** Same as {@link #getModelContext(boolean)}: the language pack is the Seaview context. */
	public com.miretra.seaview.SeaviewContext getSeaviewContext(boolean required) {
		return getModelContext(required);
	}

	/** Same as {@link #getModelContext(boolean)}. */
	public ModelContext getModel(boolean required) {
		return getModelContext(required);
	}

	/** The view roots of the language pack; null (or an XmlException when required) without one. */
	public Roots getRoots(boolean required) {
		ModelContext mc = getModelContext(required);
		// A new Roots is made per call; it holds the pack and asks it for the roots each time they
		// are read.
		return mc != null ? new Roots(mc) : null;
	}

	/** The project is the loader of the model. */
	public void setProject(LocalProject project) {
		setModelLoader(project);
	}

	/** Same as {@link #setModelLoader(ModelLoader)}: a project or a snapshot. */
	public void setProject(ModelLoader project) {
		setModelLoader(project);
	}

	public void setModel(ModelLoader loader) {
		setModelLoader(loader);
	}

	public void setModelLoader(ModelLoader loader) {
		put(MODEL_LOADER, loader);
	}

	public ModelLoader getModelLoader(boolean required) {
		return (ModelLoader) getProperty(MODEL_LOADER, required);
	}

	/** The project (model loader) the run works on; see {@link #setProject}. */
	public ModelLoader getProject(boolean required) {
		return getModelLoader(required);
	}

	/** Same as {@link #getModelLoader(boolean)}. */
	public ModelLoader getLoader(boolean required) {
		return getModelLoader(required);
	}

	public void setRepository(Repository repository) {
		put(REPOSITORY, repository);
	}

	public Repository getRepository(boolean required) {
		return (Repository) getProperty(REPOSITORY, required);
	}

	/** The repository project (depot) a snapshot is published into. */
	public void setDepot(Depot depot) {
		put(DEPOT, depot);
	}

	public Snapshot getSnapshot(boolean required) {
		return (Snapshot) getProperty(SNAPSHOT, required);
	}

	public void setXbSettings(XbSettings xb) {
		// Stored on the topmost context, like the main and XS hierarchies.
		getTop().put(XB, xb);
	}

	public XbSettings getXbSettings(boolean required) {
		return (XbSettings) getProperty(XB, required);
	}

	// ---- hierarchies

	/** What gives the collaboration graph of the context's model: this context (see {@link #getGraph}). */
	public ViewContext getGraphProvider(boolean required) {
		// Called only for its check: with required set and no hierarchy it throws; otherwise this
		// context is returned, even when there is no hierarchy.
		getHiViewContext(required);
		return this;
	}

	/**
	 * The collaboration graph of the whole model, over the hierarchy of this context (built again
	 * when rebuild is set); the model's display settings are those the hierarchy was built with.
	 */
	public com.miretra.foundation.graph.CollabGraph getGraph(com.miretra.seaview.DisplayPreferences settings, boolean rebuild) {
		// Both lookups are required, so a missing hierarchy or language pack throws. The graph is
		// built with the language pack's collaboration settings.
		return getHiViewContext(true).buildCollabGraph(getModelContext(true).getCollabSettings(), rebuild);
	}

	/** The action lists of the project; their current one is applied when "apply-active-set" is set. */
	public void setFilter(com.miretra.foundation.restructuring.actions.TransformationContext context) {
		put(TRANSFORMATION_CONTEXT, context);
	}

	/** The transformation set the report's model is shown with. */
	public void setFilter(com.miretra.foundation.restructuring.actions.TransformationSet set) {
		// Kept under "transformation-set", a key separate from the transformation context.
		put("transformation-set", set);
	}

	/** The layering cell the report looks at (the top cell of the architecture). */
	public void setLayerSelection(com.miretra.foundation.layering.runtime.LayerSelection selection) {
		put("layer-selection", selection);
	}

	/** The layering cell of the active (specification) layers the report looks at. */
	public void setActiveLayerSelection(com.miretra.foundation.layering.runtime.ActiveLayerSelection selection) {
		put("active-layer-selection", selection);
	}

	/** The display settings (e.g. module icons) the report shows the items with. */
	public void setSettings(com.miretra.seaview.DisplayPreferences settings) {
		put("display-settings", settings);
	}

	public void setHiViewContext(HiViewContext hv) {
		getTop().put(HIVIEW, hv);
	}

	/**
	 * Looked up on this context, while the setter stores on the topmost one.
	 */
	public HiViewContext getHiViewContext(boolean required) {
		return (HiViewContext) getProperty(HIVIEW, required);
	}

	/** Same as {@link #setHiViewContext}. */
	/** The language pack of the request; same as {@link #setLanguagePack(ModelContext)}. */
	public void setEnvironment(ModelContext environment) {
		setLanguagePack(environment);
	}

	/** The source paths of the project published (where its sources are read from). */
	public void setSourceSettings(Object sourcePaths) {
		setProperty("source-settings", sourcePaths);
	}

	/** The transformations (rules) applied to the names of the view published. */
	public void setTransformations(java.util.List transformations) {
		setProperty("transformations", transformations);
	}

	/** The runtime of the architecture diagram (see {@link #getLayeringRuntime}). */
	public void setArchitectureRuntime(CellContainer runtime) {
		// Uses the same key as setDiagramRuntime, so both setters store one value.
		put(LAYERING_RUNTIME, runtime);
	}

	/** The runtime of the structure spec (see {@link #getPadRuntime}). */
	public void setSpecificationRuntime(CellContainer runtime) {
		// Uses the same key as setSpecRuntime.
		put(PAD_RUNTIME, runtime);
	}

	/** The view published; same as {@link #setHiView(HiViewContext)}. */
	public void setView(HiViewContext hv) {
		setHiView(hv);
	}

	public void setHiView(HiViewContext hv) {
		setHiViewContext(hv);
	}

	/** The model settings a hierarchy is built from when none is set. */
	public void setHiView(XbSettings xb) {
		setXbSettings(xb);
	}

	/** The hierarchy the main one is compared with. */
	public void setCompareHiView(HiViewContext hv) {
		put(COMPARE_HIVIEW, hv);
	}

	public void setXsHiViewContext(HiViewContext hv) {
		getTop().put(XS_HIVIEW, hv);
	}

	public HiViewContext getXsHiViewContext(boolean required) {
		return (HiViewContext) getProperty(XS_HIVIEW, required);
	}

	/** The hierarchy built on the layerable root when that differs from the main root. */
	public void setLayerableHiView(HiViewContext hv) {
		put(LAYERABLE_HIVIEW, hv);
	}

	public void setGraph(CollabGraph graph) {
		put(GRAPH, graph);
	}

	/**
	 * The graph set with {@link #setGraph}; when none is set, the graph of the context's hierarchy
	 * at the model's granularity rolled up to the outer items (the graph the tangle collectors
	 * measure).
	 */
	public CollabGraph getGraph(boolean required) {
		// A stored graph takes precedence; the derived one is built again on each call and is not
		// stored.
		CollabGraph g = (CollabGraph) getProperty(GRAPH, false);
		if (g == null && getHiViewContext(false) != null && getModelContext(false) != null)
			g = outerItems(getHiViewContext(false).getGraph(getModelContext(false).getGranularity(), false));
		// When nothing was found, the second lookup throws if the graph is required, and otherwise
		// returns null.
		return g != null ? g : (CollabGraph) getProperty(GRAPH, required);
	}

	/**
	 * The graph with each node folded into its outermost ancestor that is itself a node of the
	 * graph (a member or an inner class into its outer class), and an edge wherever something of
	 * one depends on something of another.
	 */
	private static CollabGraph outerItems(CollabGraph g) {
		// Example: nodes A, its member A.m and B, with an edge from A.m to B. A.m folds into A,
		// giving nodes A and B and an edge from A to B. An edge from A.m to A would fold into A to
		// A and is skipped.
		Set<HiViewObject> items = new HashSet<>();
		for (NodeKey n : g.getNodes())
			items.add(n.element);
		Graph outer = new Graph();
		// Every item is added first, so an outer item with no edges still appears in the result.
		for (HiViewObject item : items)
			outer.addNode(outerItem(item, items));
		for (EdgeIterator it = g.getEdges(); it.hasNext();) {
			Edge e = it.next();
			NodeKey from = outer.addNode(outerItem(e.getEnd((byte) 0).element, items));
			NodeKey to = outer.addNode(outerItem(e.getEnd((byte) 1).element, items));
			// The two node keys are compared by reference; an edge whose ends fold into the same
			// key adds no edge.
			if (from != to)
				from.addEdgeTo(to);
		}
		return outer;
	}

	private static HiViewObject outerItem(HiViewObject item, Set<HiViewObject> items) {
		// Climbing stops at the first ancestor that is not a node of the graph, so an item whose
		// direct parent is absent stays itself even when a higher ancestor is present.
		while (item.getParent() != null && items.contains(item.getParent()))
			item = item.getParent();
		return item;
	}

	// ---- actions

	public ActionSetHolder getActionSetHolder(boolean required) {
		return (ActionSetHolder) getProperty(ACTION_SET_HOLDER, required);
	}

	/** The set value, else the context of the action set holder. */
	public TransformationContext getTransformationContext(boolean required) {
		// A stored context takes precedence over the one from the action set holder.
		TransformationContext tc = (TransformationContext) getProperty(TRANSFORMATION_CONTEXT, false);
		if (tc == null) {
			ActionSetHolder ash = getActionSetHolder(false);
			if (ash != null)
				tc = ash.getContext();
		}
		if (tc == null && required)
			getProperty(TRANSFORMATION_CONTEXT, true);
		return tc;
	}

	public void setActions(ActionList actions) {
		put(ACTIONS, actions);
	}

	public ActionList getActions(boolean required) {
		return (ActionList) getProperty(ACTIONS, required);
	}

	// ---- layerings

	public LayeringSource getLayering(boolean required) {
		return (LayeringSource) getProperty(LAYERING, required);
	}

	public CellContainer getLayeringRuntime(boolean required) {
		return (CellContainer) getProperty(LAYERING_RUNTIME, required);
	}

	public LayeringSource getPadLayering(boolean required) {
		return (LayeringSource) getProperty(PAD_LAYERING, required);
	}

	public CellContainer getPadRuntime(boolean required) {
		return (CellContainer) getProperty(PAD_RUNTIME, required);
	}

	/**
	 * The architecture diagrams: the layering the violations collector reads (for a runtime
	 * layering, the diagrams its container was built from).
	 */
	public void setDiagramLayering(Layering layering) {
		put(LAYERING, sourceOf(layering));
	}

	/** The runtime of the architecture diagrams: the container of the layering (see {@link #getLayeringRuntime}). */
	public void setDiagramRuntime(RuntimeLayering runtime) {
		// Stores the container, not the runtime itself, under the key getLayeringRuntime reads.
		put(LAYERING_RUNTIME, runtime.getContainer());
	}

	/** The Structure Spec: the physical (PAD) layering (as {@link #setDiagramLayering}). */
	public void setSpecLayering(Layering layering) {
		put(PAD_LAYERING, sourceOf(layering));
	}

	/** The runtime of the Structure Spec: the container of the layering (see {@link #getPadRuntime}). */
	public void setSpecRuntime(RuntimeLayering runtime) {
		put(PAD_RUNTIME, runtime.getContainer());
	}

	private static Object sourceOf(Layering layering) {
		// A runtime layering whose container is not a CellContainer is stored as given.
		if (layering instanceof RuntimeLayering && ((RuntimeLayering) layering).getContainer() instanceof CellContainer)
			return ((CellContainer) ((RuntimeLayering) layering).getContainer()).getSource();
		return layering;
	}

	/** The architecture model (its diagrams) a snapshot publishes. */
	public void setArchitecture(LayeringModel architecture) {
		put(ARCHITECTURE, architecture);
	}

	public LayeringModel getArchitecture(boolean required) {
		return (LayeringModel) getProperty(ARCHITECTURE, required);
	}

	/** The application a run publishes for: its language pack is the context's. */
	public void setAssembly(com.miretra.seaview.application.SeaviewApplication application) {
		// Only the application's language pack is kept.
		setLanguagePack(application.getLanguagePack());
	}

	/** The project to publish, as a spec: the context's model loader is the project it makes. */
	public void setProjectSpec(com.miretra.seaview.ProjectSpec spec) {
		// The language pack is read from the spec's settings, and each call makes a new
		// LocalProject as the model loader.
		setModelLoader(new LocalProject(spec.getSettings().getLanguagePack(), null, spec.getSettings()));
	}

	/** The architecture diagrams to publish: the system and its first diagram. */
	public void setDiagrams(LayeringSystem diagrams) {
		setArchitectureSystem(diagrams);
		// With a null system or no models, the architecture is left as it was.
		if (diagrams != null && diagrams.getModelCount() > 0)
			setArchitecture(diagrams.getModel(0));
	}

	/** The layering system of the architecture diagrams, built from their top level. */
	public void setArchitectureSystem(LayeringSystem system) {
		put(ARCHITECTURE_SYSTEM, system);
	}

	/** The Structure Spec model a snapshot publishes. */
	public void setSpecification(LayeringModel specification) {
		put(SPECIFICATION, specification);
	}

	public LayeringModel getSpec(boolean required) {
		return (LayeringModel) getProperty(SPECIFICATION, required);
	}

	public LayeringDefinition getLayeringDefinition(boolean required) {
		return (LayeringDefinition) getProperty(LAYERING_DEFINITION, required);
	}

	// ---- metrics

	public void setXsCalculator(XsCalculator calculator) {
		put(XS_CALCULATOR, calculator);
	}

	/** The items XS offenders are taken from: the hierarchy of the context. */
	public HiViewContext getArtifacts(boolean required) {
		// Returns the main hierarchy, so it throws when required and none is set.
		return getHiViewContext(required);
	}

	/** What measures the XS of the nodes: the calculator set with {@link #setXsCalculator}. */
	public XsCalculator getNodes(boolean required) {
		return (XsCalculator) getProperty(XS_CALCULATOR, required);
	}

	/**
	 * The source of the XS metric: the one set under "xs-threshold-metric" (the XS configuration
	 * a window applied); else the calculator set with {@link #setXsCalculator}, or one over the
	 * threshold list of the context (see {@link #getThresholdList}) at the threshold set on it; these
	 * two compute and mark the XS over a view, their total being the sum over the view's items.
	 */
	public MetricSource getMetricSource(boolean required) {
		MetricSource source = (MetricSource) getProperty(METRIC_SOURCE, false);
		// A stored metric source takes precedence over anything derived.
		if (source != null)
			return source;
		XsCalculator calculator = getNodes(false);
		ThresholdList thresholds = getThresholdList(false);
		if (calculator == null && thresholds != null) {
			MetricThreshold t = (MetricThreshold) getProperty(METRIC_THRESHOLD, false);
			// The stored threshold is used only when its metric is the same list object. Example:
			// after setMetricThreshold(t) where t's metric is a ThresholdList, getThresholdList
			// returns that list, so t.getThreshold() applies. If the list was made by wrapping t,
			// it is a different object and 0.0 is used.
			calculator = new XsCalculator(thresholds, t != null && t.getMetric() == thresholds ? t.getThreshold() : 0.0);
		}
		if (calculator == null)
			return (MetricSource) getProperty(METRIC_SOURCE, required);
		// Copied into a local that is never reassigned, because calculator is reassigned above and
		// the anonymous class can capture only effectively final variables.
		XsCalculator xs = calculator;
		return new MetricSource() {
			@Override
			public com.miretra.foundation.hiView.Metric getMetric() {
				return xs.getMetric();
			}

			@Override
			public Measure getTotal(Hierarchy hierarchy, boolean compute, boolean mark) {
				// Without compute or mark, the values already on the items are summed as they
				// stand.
				if (compute || mark)
					xs.compute(hierarchy.context.root, true, mark);
				return new MetricValue(xs.getMetric(), total(xs.getMetric(), hierarchy.context.root));
			}
		};
	}

	/** The sum of the metric's values over the items below the node. */
	private static double total(com.miretra.foundation.hiView.Metric metric, HiViewObject node) {
		double sum = 0;
		// The node's own value is not counted, only those of its descendants at every depth.
		// Example: root children a=3 and b with no value, where b has a child c=2, give 3 + 0 + 2
		// = 5.
		for (HiViewObject child : node.getChildren()) {
			Number v = MetricsEvaluator.valueOf(metric, child);
			if (v != null)
				sum += v.doubleValue();
			sum += total(metric, child);
		}
		return sum;
	}

	public void setMetricThreshold(MetricThreshold threshold) {
		put(METRIC_THRESHOLD, threshold);
	}

	/**
	 * The thresholds of the XS analysis: the list set under "threshold-list"; else the XS metric
	 * (a threshold list) of the XS calculator or of the threshold set with
	 * {@link #setMetricThreshold}; else a list holding that threshold.
	 */
	public ThresholdList getThresholdList(boolean required) {
		ThresholdList list = (ThresholdList) getProperty(THRESHOLD_LIST, false);
		MetricThreshold threshold = (MetricThreshold) getProperty(METRIC_THRESHOLD, false);
		// The calculator's metric is used only when neither a list nor a threshold was stored.
		if (list == null && threshold == null && getNodes(false) != null
				&& getNodes(false).getMetric() instanceof ThresholdList)
			list = (ThresholdList) getNodes(false).getMetric();
		if (list == null && threshold != null && threshold.getMetric() instanceof ThresholdList) {
			list = (ThresholdList) threshold.getMetric();
		} else if (list == null && threshold != null) {
			// A threshold whose metric is not a list is wrapped in a one-element list named "XS",
			// and a new list is made on each call.
			list = new ThresholdList("XS", java.util.Collections.singletonList(threshold));
		}
		// When nothing is found, the repeated lookup throws if the list is required.
		return list != null ? list : (ThresholdList) getProperty(THRESHOLD_LIST, required);
	}

	// ---- output

	/** The document the collectors have built. */
	public Document getSummaryReport() {
		return getDocument();
	}

	/** Writes the document as indented XML and closes the stream. */
	public void writeXml(OutputStream stream) {
		try (OutputStream os = stream) {
			// The stream is closed even when output fails, and an IOException is rethrown as an
			// UncheckedIOException.
			new XMLOutputter(Format.getPrettyFormat()).output(getDocument(), os);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The view roots a run builds hierarchies from: the main root and the one layerings are drawn
	 * on, as the language pack names them.
	 */
	public static class Roots {

		private final ModelContext languagePack;

		Roots(ModelContext languagePack) {
			this.languagePack = languagePack;
		}

		public ViewRoot getRoot() {
			return languagePack.getViewRoot();
		}

		public ViewRoot getLayerableRoot() {
			return languagePack.getLayerableRoot();
		}
	}

	/**
	 * Progress steps of the run: begin prints the step, end prints how long it took.
	 */
	public class Status {

		private final boolean echo;
		/**
		 * Only one step is tracked: calling begin while a step is open overwrites it, and the
		 * earlier step's end is never printed.
		 */
		private String step;
		private long started;

		Status(boolean echo) {
			this.echo = echo;
		}

		public void begin(String description) {
			step = description;
			started = System.currentTimeMillis();
			if (echo)
				out.println(description + " ...");
		}

		public void end() {
			// Calling end with no open step prints nothing. Example: a step "Loading" begun at
			// 1000 ms and ended at 1250 ms prints "Loading done (250 ms)".
			if (echo && step != null)
				out.println(step + " done (" + (System.currentTimeMillis() - started) + " ms)");
			step = null;
		}
	}
}
