/*
 * Counts layering-rule violations and writes them under the element named by getElementName:
 * totals, weighted totals, population, added and removed counts, the number of violated rules, and
 * one element per diagram with its name, counts, description, optional image size and the violated
 * rules it owns. An existing runtime from ctx supplies the violation counts, with population taken
 * from graph edges. Otherwise a runtime is built from the layering source by wrapping edges in
 * ViolationDependency, whose constructor and violates callbacks feed this collector's counters.
 * Subclasses change sources and outputs through getRuntime, getLayering, isPad and getElementName.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EdgeKinds;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.LayeringSource;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.GraphBoundContainer;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.pages.ViewContext;
import com.brivimex.api.data.ViolationIssues;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom2.Element;

public class LayeringViolationsCollector extends BaseCollector
{

    /**
     * When true, each diagram is rendered so its image width and height can be written.
     */
    private final boolean withImages;

    /**
     * Rules reported through ViolationDependency.violates; because this is a set, a rule broken by
     * many dependencies counts once in violated-rules and is listed once for the diagram it
     * belongs to. Members are cast to LockableLink when listed.
     */
    private final Set violatedRules = new HashSet();

    /**
     * Violating dependencies on edges not marked removed, each counted once; when a runtime
     * already exists, the value is read from the container instead.
     */
    private int violationCount;

    /**
     * Sum of those dependencies' weights, with a weight of 0 counting as 1.
     */
    private int weightedViolationCount;

    /**
     * Subset of the violations whose edges are new, with the same weighting rule.
     */
    private int addedCount;

    private int addedWeightedCount;

    /**
     * Violating dependencies on removed edges, kept apart from violationCount.
     */
    private int removedCount;

    private int removedWeightedCount;

    /**
     * Edges considered: non-removed edges wrapped in ViolationDependency, or, for an existing
     * runtime, the edges of the hierarchy graph.
     */
    private int population;

    private int populationWeighted;

    private int scope = 0; // 0 = all, 1 = new edges only, 2 = removed edges only

    /**
     * Labeler of the model context, set at each collect; describeNode needs it.
     */
    private Labeler patternProvider;

    private boolean persistRuntime = true;

    public LayeringViolationsCollector()
    {
        this(false);
    }

    public LayeringViolationsCollector(boolean withImages)
    {
        this.withImages = withImages;
    }

    protected String getElementName()
    {
        return "violations";
    }

    protected CellContainer getRuntime(ViewContext ctx)
    {
        return ctx.getLayeringRuntime(false);
    }

    protected LayeringSource getLayering(ViewContext ctx)
    {
        return ctx.getLayering(false);
    }

    /**
     * Gates the feedback-deps and fat-* outputs and the per-diagram specified and off-spec
     * outputs.
     */
    @Deprecated
    protected boolean isPad()
    {
        return false;
    }

    @Override
    public void collect(ViewContext ctx)
    {
        HeadwayLogger.debug("Collecting ... " + getClass().getName());

        // All counters are reset first, since ViolationDependency instances of this run add into
        // them and the collector may be run more than once.
        violatedRules.clear();
        weightedViolationCount = violationCount = addedWeightedCount = addedCount = removedWeightedCount = removedCount = 0;
        population = populationWeighted = 0;

        ModelContext mCtx = ctx.getModelContext(true);
        patternProvider = ctx.getModelContext(true).getLabeler();

        CellContainer rtContainer = getRuntime(ctx);
        
        if (rtContainer == null)
        {
            // init from scratch, check if there is something to do first
            LayeringSource mdiv = getLayering(ctx);
            // With no layering source nothing is built: every count stays 0 and num-diagrams is 0.
            if (mdiv != null)
            {
                // create layering runtime
                rtContainer = new CellContainer(mdiv, false);
                // The new runtime is stored under "layering-runtime", as a persistent property
                // while persistRuntime holds.
                if (persistRuntime)
                    ctx.setPersistentProperty("layering-runtime", rtContainer);
                else
                    ctx.setProperty("layering-runtime", rtContainer);

                XbSettings xbs = (XbSettings) ctx.getProperty("lite-base", true);
                EdgeIterator deps = xbs.graph.edgeIterator();
                // Every edge of the "lite-base" settings graph that passes the scope filter is
                // wrapped and added; wrapping updates population as a side effect.
                while (deps.hasNext())
                {
                    Edge d = deps.next();

                    // check if it falls into "scope"
                    if (scope == 2 && !EdgeKinds.isRemoved(d))
                        continue;
                    if (scope == 1 && !EdgeKinds.isNew(d))
                        continue;

                    rtContainer.addDependency(new ViolationDependency(d), null);
                }
            }
        }
        else
        {
            HiViewContext hiCtx = ctx.getHiViewContext(true);

            // A graph-bound container is given the hierarchy graph at the model's granularity
            // before its counts are read.
            if (rtContainer instanceof GraphBoundContainer)
            {
                CollabGraph g = hiCtx.getGraph(mCtx.getGranularity(), true);
                ((GraphBoundContainer) rtContainer).setGraph(g);
            }

            if (rtContainer != null)
            {
                violationCount = rtContainer.getViolationCount();
                weightedViolationCount = rtContainer.getWeightedViolationCount();
            }

            CollabGraph g = hiCtx.base.graph;
            // Population comes from the first component's filtered graph when there is one, and
            // otherwise from the hierarchy's base graph; edges weighing 2 and 5 give population 2
            // and population-weighted 7.
            if (mCtx.getComponents() != null && mCtx.getComponents()[0] != null)
            {
                g = hiCtx.getGraph(mCtx.getGranularity(), true);
                g = mCtx.getComponents()[0].filter(g);
            }
            population = g.getEdges().size();
            Iterator links = g.getEdges().iterator();
            while (links.hasNext())
                populationWeighted += ((Edge) links.next()).getWeight();
        }

        int numIllegalDepsUnspec = 0;
        // The weight sum of violating edges is assigned only after the loop completes, so an
        // exception leaves numIllegalDepsUnspec at 0.
        if (isPad()) {
            try
            {
                HiViewContext hiCtx = ctx.getHiViewContext(false);
                Set<Edge> violatingDeps = ViolationIssues.collectViolatingEdges(
                        rtContainer, 
                        hiCtx);
                
                int weightSum = 0;
                for (Edge e:violatingDeps)
                    weightSum+= e.getWeight();
                numIllegalDepsUnspec = weightSum;
            }
            catch (Exception e)
            {
                HeadwayLogger.warning(e.getMessage());
            }                        
        }
        

        Element eViolations = addElement(ctx.getElement(), getElementName());
        addValue(eViolations, "total", violationCount);
        // problem-deps adds that weight sum to the weighted count: 10 weighted violations and a
        // sum of 4 give 14.
        addValue(eViolations, "problem-deps", weightedViolationCount + numIllegalDepsUnspec);
        if (isPad())      // PAD only!
        {
            addValue(eViolations, "feedback-deps", numIllegalDepsUnspec);
            
            HiViewContext hiCtx = ctx.getHiViewContext(false);
            List[] p_ListIllegalDepsByKind = ViolationIssues.groupByKind(
                    mCtx.getDepotModel(),
                    hiCtx, 
                    false, 
                    ctx.getModelLoader(true).getSettings().getLanguage());
            // Positions 0, 1 and 2 of the grouped lists are written as the package, class and
            // method counts.
            addValue(eViolations, "fat-package", p_ListIllegalDepsByKind[0].size());            
            addValue(eViolations, "fat-class", p_ListIllegalDepsByKind[1].size());
            addValue(eViolations, "fat-method", p_ListIllegalDepsByKind[2].size());
        }

        addValue(eViolations, "total-weighted", weightedViolationCount);
        addValue(eViolations, "total-illegal", rtContainer != null ? rtContainer.getIllegalCount() : 0L);

        addValue(eViolations, "population", population);
        addValue(eViolations, "population-weighted", populationWeighted);
        addValue(eViolations, "added", addedCount);
        addValue(eViolations, "added-weighted", addedWeightedCount);
        addValue(eViolations, "removed", removedCount);
        addValue(eViolations, "removed-weighted", removedWeightedCount);
        addValue(eViolations, "violated-rules", violatedRules.size());

        // output stats per diagram
        addValue(eViolations, "num-diagrams", rtContainer != null ? rtContainer.getDiagramCount()
                : 0L);
        if (rtContainer != null)
            for (int i = 0; i < rtContainer.getDiagramCount(); i++)
            {
                RuntimeLayering rl = rtContainer.getDiagram(i);
                Element eDiagram = addElement(eViolations, "diagram");

                // For each diagram, item totals count as violations and link totals as weighted
                // violations.
                int numViolations = rl.totalItems();        // item violation 
                int numWeightedViolations = rl.totalLinks();      // link violation

                addValue(eDiagram, "name", rl.getName());
                addValue(eDiagram, "num-violations", numViolations);
                
                if (isPad())        // PAD only!
                {
                    // Diagrams without a cached score report 0.0 as specified.
                    if (rl.getCachedScore()!=null)
                        addValue(eDiagram, "specified", rl.getCachedScore().doubleValue());
                    else
                        addValue(eDiagram, "specified", 0.0);
                    
                    HiViewContext hiCtx = ctx.getHiViewContext(false);
                    
                    addValue(eDiagram, "off-spec-classes", ViolationIssues.countItems(
                            rtContainer, 
                            hiCtx));                                  // off-spec class for diagram x
                    addValue(eDiagram, "biggest-unspecified-item-num-classes", ViolationIssues.maxLevel(
                            rtContainer, 
                            hiCtx));        // biggest item off-specified for diagram x
                }
                
                // Example: 5 item violations and 0 link violations give num-weighted-violations 5.
                if (numViolations > 0 && numWeightedViolations == 0)
                    numWeightedViolations = numViolations;          // fall back to the unweighted count
                
                addValue(eDiagram, "num-weighted-violations", numWeightedViolations);

                // also add a description info
                addElement(eDiagram, "description").setText(rl.getDescription());

                if (withImages)
                {
                    IDiagram idiagram = ctx.getModelContext(true).createDiagram(rl);
                    // createDiagram may return null, in which case no size is written.
                    if (idiagram != null)
                    {
                        idiagram.generateImage();
                        addValue(eDiagram, "width", idiagram.getImageWidth());
                        addValue(eDiagram, "height", idiagram.getImageHeight());
                    }
                }

                // find associated rules
                Iterator rules = violatedRules.iterator();
                // Each violated rule whose owner's layer lies in this diagram is rendered with
                // toElement(1), renamed violated-rule and added; a null rendering is skipped.
                while (rules.hasNext())
                {
                    LockableLink ll = (LockableLink) rules.next();
                    if (isViolationOf(ll, rl))
                    {
                        // qualifies, join the rule element into this one
                        Element re = ll.toElement(1);
                        // flatten
                        if (re != null)
                        {
                            re.setName("violated-rule");
                            eDiagram.addContent(re);
                        }
                    }
                }
            }
    }

    private boolean isViolationOf(LockableLink ll, RuntimeLayering rl)
    {
        // Matches by identity, so only the same RuntimeLayering object counts.
        return ll.getRule().getOwner().getLayer().getDiagram() == rl;
    }

    /**
     * Inner class so each wrapped edge can update the owning collector's counters, rule set and
     * pattern provider.
     */
    public class ViolationDependency implements LSRDependency
    {
        final Edge dep;

        /**
         * Ensures a dependency adds to the counts only once, however many rules it violates.
         */
        private boolean counted = false;

        ViolationDependency(Edge dep)
        {
            this.dep = dep;
            // Removed edges do not add to population.
            if (!EdgeKinds.isRemoved(dep))
            {
                // population increase
                population++;
                populationWeighted += dep.getWeight();
            }
        }

        @Override
        public Edge getEdge()
        {
            return dep;
        }

        @Override
        public Object getSource()
        {
            return dep.source;
        }

        @Override
        public String getNavigatableSourceName()
        {
            return describeNode(dep.source);
        }

        @Override
        public Object getTarget()
        {
            return dep.target;
        }

        @Override
        public String getNavigatableTargetName()
        {
            return describeNode(dep.target);
        }

        protected String describeNode(NodeKey n)
        {
            // Returns the node text followed by the labeler pattern and 'X'; throws while no
            // pattern provider is set.
            if (patternProvider == null)
                throw new IllegalStateException("No pattern provider available");
            return n.toString() + patternProvider.getPattern() + 'X';
        }

        @Override
        public boolean isNew()
        {
            return EdgeKinds.isNew(dep);
        }

        @Override
        public Element toElement()
        {
            Element e = new Element("dependency");
            addValue(e, "from", dep.source);
            addValue(e, "to", dep.target);
            return e;
        }

        /**
         * Every call records the rule, but only the first call counts the dependency: a removed
         * edge of weight 3 adds 1 to removed and 3 to removed-weighted, and a non-removed new edge
         * of weight 0 adds 1 to total, total-weighted, added and added-weighted.
         */
        @Override
        public void violates(Object rule, Object item)
        {
            // record this rule as violated
            violatedRules.add(rule);

            // keep aggregate counts
            if (!counted)
                if (EdgeKinds.isRemoved(dep))
                {
                    removedCount++;
                    counted = true;
                    if (dep.getWeight() != 0)
                        removedWeightedCount += dep.getWeight();
                    else
                        removedWeightedCount++;
                }
                else
                {
                    violationCount++;
                    counted = true;
                    if (dep.getWeight() != 0)
                        weightedViolationCount += dep.getWeight();
                    else
                        weightedViolationCount++;
                    if (EdgeKinds.isNew(dep))
                    {
                        addedCount++;
                        if (dep.getWeight() != 0)
                            addedWeightedCount += dep.getWeight();
                        else
                            addedWeightedCount++;
                    }
                }
        }

        @Override
        public int getWeight()
        {
            return dep.getWeight();
        }

    }
}
