/*
 * Computes layering and structure metrics for one project without a UI and writes them as XML.
 * execute resolves the project spec, then loadLayeringSystem and buildHiView store the layering
 * system and the collaboration graph as page context attributes. From these it derives filter,
 * cycle, model, anti-pattern, propagation-cost, density, violation-weight and layer-count values
 * into a MetricsData bean. Those attributes are the shared state: the runtime layering and
 * collectViolations read them back, so both loaders must run first. A metric that fails to compute
 * is left at its prior value rather than aborting, and the bean is marshalled with JAXB to the
 * output-file argument when one is given.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.headless.report.MetricsData;
import com.miretra.foundation.codemap.data.MetricsCalculator;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.EdgeLabeler;
import com.miretra.foundation.hiView.GraphFilter;
import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.layering.LayeringConfiguration;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.BasicRuntimeLayering;
import com.miretra.foundation.layering.runtime.LayerRule;
import com.miretra.foundation.layering.runtime.RuleEvaluator;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.restructuring.actions.HiModelFactory;
import com.miretra.foundation.xb.XbModel;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ModelBuilder;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.ProjectModel;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.pages.ReportContext;
import com.miretra.util.mapping.MappingRule;
import com.miretra.util.tree.TreeItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.jdom2.Element;

public class HeadlessLayeringMetrics extends HeadlessTask {

    /**
     * Carries the language pack, project spec, repository, settings and model, plus the two named
     * attributes, layering-system-calculator and layering-collab-graph, that link the steps of
     * execute.
     */
    protected ReportContext pageContext;

    protected Repository repository;

    protected String projectName;

    /**
     * Filled one value at a time during execute and marshalled whole at the end; a value whose
     * computation throws keeps whatever it held before.
     */
    protected final MetricsData metrics = new MetricsData();

    private final Set visited = new HashSet();

    private LayeringConfiguration layeringSystem;

    public HeadlessLayeringMetrics(String name) {
        super (name);
        // Each task gets its own report context, rooted at an element named after the task and
        // reporting to standard output.
        this.pageContext = new ReportContext(new Element(getElementName()), System.out);
    }

    @Override
    protected void execute(HeadlessContext context) {
        super.execute(context);
        // Optional here, but without a project name the runtime-layering branch below is skipped
        // and anti-patterns and propagation cost are reported as zero.
        this.projectName = resolveOptionalArgument("project", context);
        ProjectSpec projectSpec = getProjectSpec(context);
        this.pageContext.setLanguagePack(context.getAppContext().getLanguagePack());
        this.pageContext.setProjectSpec(projectSpec);
        this.layeringSystem = this.pageContext.getSettings(true).getLayeringConfiguration();
        // A missing spec aborts the task before any repository access or model building.
        if (projectSpec == null) {
            throw new IllegalStateException("project-spec needs to be defined when publishing.");
        }
        this.repository = getRepository(context, false);
        this.pageContext.setRepository(this.repository);
        // Stores layering-system-calculator only when the repository, the depot and its diagrams
        // element all exist; collectViolations and the layer count depend on it.
        this.loadLayeringSystem(this.repository);
        // Also stores the collaboration graph under layering-collab-graph, which setGraph and
        // collectViolations read later, so this must run before them.
        HiModel hiView = this.buildHiView(this.repository);
        GraphFilter layers = context.getAppContext().getLanguagePack().getDefaultFilter();
        // The filter metric is set only when the language pack has a default filter and a model
        // was built; otherwise it stays unset.
        if (layers != null && hiView != null) {
            this.metrics.setFilterMetric(  Integer.valueOf(MetricsCalculator.computeFilterMetric(layers, hiView)));
        }
        if (hiView != null) {
        	// The result must hold at least three counts, which are read by position into the
        	// three cycle metrics.
        	int[] interTypCycles = MetricsCalculator.computeCycleMetrics(context.getAppContext().getLanguagePack(),hiView);
        	this.metrics.setFirstCycleMetric(interTypCycles[0]);
        	this.metrics.setSecondCycleMetric(interTypCycles[1]);
        	this.metrics.setThirdCycleMetric(interTypCycles[2]);
        	this.metrics.setModelMetric(MetricsCalculator.computeModelMetric(hiView));
            
        }
        // Reset to zero before the runtime-layering branch, so a skipped or failed computation
        // reports zero rather than an earlier value.
        this.metrics.setAntiPatterns(0);
        this.metrics.setPropagationCost(0.0D);
        this.metrics.setDensity(0);
        RuntimeLayering layering = null;
        boolean cantComputePropagationCost = false;
        if (this.repository != null) {
            if (this.projectName != null) {
                Depot depot = this.repository.findDepotByName(this.projectName);
                if (depot != null && depot.getSpecAsElement() != null) {
                    try {
                        // Built from the depot's spec element, not from the diagrams element used
                        // by loadLayeringSystem; a spec with no layers skips all three metrics
                        // below.
                        layering = new BasicRuntimeLayering(context.getAppContext().getLanguagePack());
                        layering.load(depot.getSpecAsElement());
                        if (layering.getLayerCount() > 0) {
                            // Reuses the graph built by buildHiView instead of building a new one.
                            layering.setGraph((Graph) this.pageContext.getAttribute("layering-collab-graph"));
                            // A metric that cannot be computed keeps its default value.
                            try {
                                this.metrics.setAntiPatterns( MetricsCalculator.countAntiPatterns(layering, hiView));
                            } catch (Exception ex) {
                            }
                            try {
                                this.metrics.setPropagationCost(MetricsCalculator.computePropagationCost(layering));
                            } catch (Exception ex) {
                            }
                            try {
                                this.metrics.setDensity( MetricsCalculator.computeDensity(layering));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception ex) {
                        // An exception while constructing, loading or attaching the graph lands
                        // here, not in the inner catches, and marks the two values as unavailable.
                        cantComputePropagationCost = true;
                    }
                } else {
                    cantComputePropagationCost = true;
                }
            } else {
                cantComputePropagationCost = true;
            }
        } else {
            cantComputePropagationCost = true;
        }
        // Every path without a usable depot spec forces both values to zero; density is not
        // touched here and keeps the zero set above.
        if (cantComputePropagationCost) {
            this.metrics.setPropagationCost(0.0D);
            this.metrics.setAntiPatterns(0);
        }
        try {
            // layering may still be null here or have no layers; if the call throws, background
            // anti-patterns keep their previous value.
            this.metrics.setBackgroundAntiPatterns(MetricsCalculator.countBackgroundAntiPatterns(layering, hiView));
        } catch (Exception ex) {
        }
        // Example: 3 background anti-patterns and a density of 2 give a total of 5.
        this.metrics.setTotal(this.metrics.getBackgroundAntiPatterns() + this.metrics.getDensity());
        try {
            List violations = this.collectViolations();
            // If loadLayeringSystem stored nothing, calculator is null and the next line throws;
            // the catch below only logs it, leaving layer count and violation weight unset.
            LayeringSystem calculator = (LayeringSystem) this.pageContext.getAttribute("layering-system-calculator");
            this.metrics.setLayerCount(calculator.getLayerCount());
            int totalWeight = 0;
            WeightedViolation viol;
            // The sum runs in the update clause, which executes after the body has assigned viol,
            // so each entry's edge weight is added once; an edge breaking two rules is listed
            // twice, so an edge of weight 4 adds 8.
            for (Iterator iterator = violations.iterator(); iterator.hasNext(); totalWeight += viol.getWeight()) {
                viol = (WeightedViolation) iterator.next();
            }

            this.metrics.setViolationWeight(totalWeight);
        } catch (Exception ex) {
            HeadwayLogger.info((Throwable) ex);
        }
        try {
            String s_output_file = this.resolveOptionalArgument("output-file", context);
            if (s_output_file != null) {
                File file_out = new File(s_output_file);
                // A bare file name has no parent, so directories are created only for paths that
                // contain one.
                if (file_out.getParentFile() != null) {
                    file_out.getParentFile().mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(file_out);
                HeadwayLogger.info("Writing to " + file_out.getAbsolutePath());
                // Writes the whole bean as XML; any I/O or marshalling error is logged with its
                // stack trace instead of being thrown.
                JAXB.marshal(this.metrics, fos);
                fos.close();
            } else {
                HeadwayLogger.info("Missing: output-file (no file will be generated)");
            }
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
        }

    }

    /**
     * Checks every edge of the stored collaboration graph against every rule of a
     * ViolationEvaluator built on the stored layering system and returns one WeightedViolation per
     * failed edge and rule pair. The list is empty when no layering system was stored or it has no
     * layers, and the graph must already be stored by buildHiView, since collab is not
     * null-checked.
     */
    private List<WeightedViolation> collectViolations() {
        if (this.pageContext == null) {
            throw new IllegalStateException("Context not set!");
        } else {
            List result = new ArrayList();
            LayeringSystem calculator = (LayeringSystem) this.pageContext.getAttribute("layering-system-calculator");
            if (calculator != null && calculator.getLayerCount() > 0) {
                Graph collab = (Graph) this.pageContext.getAttribute("layering-collab-graph");
                RuleEvaluator evaluator = new ViolationEvaluator(this, calculator, false);
                EdgeIterator it = collab.getEdges();

                // Every dependency is checked against every rule of the layering system.
                while (it.hasNext()) {
                    Edge e = it.next();

                    for (int c = 0; c < evaluator.getRuleCount(); ++c) {
                        LayerRule layer = evaluator.getRule(c);
                        // A fresh object is made for each check because every matching one is kept
                        // in the result list.
                        WeightedViolation violation = new WeightedViolation(this, e);
                        if (evaluator.check(violation, layer)) {
                            result.add(violation);
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Builds the layering system from the element chosen by getDiagramsElement and stores it as
     * layering-system-calculator; the attribute stays unset when the repository, depot or element
     * is missing.
     */
    private void loadLayeringSystem(Repository repository) {
        if (repository != null) {
            Depot depot = repository.findDepotByName(this.projectName);
            if (depot != null) {
                Element slsSpec = this.getDiagramsElement(depot);
                if (slsSpec != null) {
                    LayeringSystem slsPhysical = new LayeringSystem(JdomBridge.toJdom1(slsSpec), true);
                    this.pageContext.setAttribute("layering-system-calculator", slsPhysical);
                }
            }
        }

    }

    /**
     * Overridable hook choosing which depot element feeds loadLayeringSystem; here it is the
     * diagrams element.
     */
    protected Element getDiagramsElement(Depot depot) {
        return depot.getDiagramsAsElement();
    }

    /**
     * Copies the latest snapshot's transformations and excludes into the config of the page
     * context model. It then builds the code model and hierarchy and stores a graph made with the
     * default filter, or with the detailed filter when the detailed argument is true. Without a
     * repository, depot or snapshot, the model is built from the page context config as it is.
     */
    private HiModel buildHiView(Repository repository) {
        boolean detailed = this.getBooleanArgument("detailed", false);
        if (repository != null) {
            Depot depot = repository.findDepotByName(this.projectName);
            if (depot != null) {
                Snapshot latestSnapshot = depot.getLatestSnapshot();
                if (latestSnapshot != null) {
                    ProjectModel model = this.pageContext.getModel(true);
                    List mementoTransformations = latestSnapshot.getConfig().getTransformations();
                    if (mementoTransformations != null) {
                        Iterator transformIterator = mementoTransformations.iterator();

                        while (transformIterator.hasNext()) {
                            MappingRule t = (MappingRule) transformIterator.next();
                            // The loop only logs each rule; the list itself is set as a whole
                            // below, and a null list is set as null.
                            HeadwayLogger.info("Importing baseline transform: " + t.toString());
                        }
                    }

                    model.getConfig().setTransformations(mementoTransformations);
                }

                if (latestSnapshot != null) {
                    ProjectModel excludeModel = this.pageContext.getModel(true);
                    List excludes = latestSnapshot.getConfig().getExcludes();
                    if (excludes != null) {
                        Iterator excludeIterator = excludes.iterator();

                        while (excludeIterator.hasNext()) {
                            MappingRule exclude = (MappingRule) excludeIterator.next();
                            HeadwayLogger.info("Importing baseline exclude: " + exclude.toString());
                        }
                    }

                    excludeModel.getConfig().setExcludes(excludes);
                }
            }
        }

        ProjectModel currentModel = this.pageContext.getModel(true);
        XbModel xb = (XbModel) (new ModelBuilder(currentModel)).build();
        ModelSettings settings = this.pageContext.getSettings(true);
        HiModel hiModel = HiModelFactory.create(xb, settings.getBaseStructure(), currentModel.getConfig());
        Graph graph = null;
        if (!detailed) {
            graph = hiModel.buildGraph(settings.getDefaultFilter(), true);
        } else {
            graph = hiModel.buildGraph(settings.getDetailedFilter(), true);
        }

        // Stored for the runtime layering and collectViolations in execute; the returned hierarchy
        // feeds the filter, cycle and model metrics.
        this.pageContext.setAttribute("layering-collab-graph", graph);
        return hiModel;
    }

    public boolean isSpecOptional() {
        return false;
    }

    /**
     * Labels an edge with the text the edge labeler of its endpoint 0's container structure gives
     * for the edge's kind. It returns "uses" when that endpoint's item is not a HiNode or any step
     * throws.
     */
    public String describeDependency(Edge e) {
        String result = "uses";

        try {
            TreeItem endpoint = e.getEndpoint((byte) 0).item;
            if (endpoint instanceof HiNode) {
                HiNode node = (HiNode) endpoint;
                EdgeLabeler g = node.getContainer().structure.getEdgeLabeler();
                result = g.getLabel(g.getKind(e));
            }
        } catch (Exception ex) {
            // falls back to the generic label
        }

        return result;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected String getRequiredFeature() {
        return null;
    }

    @Override
    protected void reset() {
    }
}
