/*
 * Keeps the named metric definitions for a kind of view and, being a threshold set itself, also
 * serves as the XS metric built from thresholds on those definitions. The constructor registers
 * the three collaboration-graph metrics for containers. Subclasses add metrics through addMetric
 * and override defineThresholds to choose which ones count. Every read of the thresholds, and
 * compute, first runs ensureThresholds. The thresholds are therefore laid down once, on first use,
 * after any subclass constructor has finished adding its metrics.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.MetricDef;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.hiView.views.ScopeRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The metrics defined for a kind of view, and the thresholds whose excesses add up to the XS of a
 * node. Every set starts with the measures of a node's collaboration graph:
 * <ul>
 * <li>"Gedges", the number of dependencies between its children;</li>
 * <li>"Tanglicity", the share (in percent) of their dependency weight inside tangles;</li>
 * <li>"Gnlc", the share (in percent) of their dependency weight in a feedback set, the
 * dependencies to remove for the children to form layers.</li>
 * </ul>
 * The thresholds are defined by {@link #defineThresholds(ThresholdSet)} when first needed, so a
 * subclass can add its own metrics first.
 */
public class MetricSet extends ThresholdSet {

	private final ScopeRegistry scopes;
	private final Map<String, MetricDef> definitions = new LinkedHashMap<String, MetricDef>();
	/**
	 * Set to true before defineThresholds runs, so a threshold read made from inside
	 * defineThresholds does not start the definition a second time.
	 */
	private boolean thresholdsDefined;

	public MetricSet(ScopeRegistry scopes) {
		super("XS");
		this.scopes = scopes;
		// Only nodes with children and a graph get an edge count; any other node gets null, so the
		// evaluator records nothing for it.
		Metric edges = addMetric("Gedges", ScopeRegistry.CONTAINER, node -> hasGraph(node) ? Integer.valueOf(node.getGraph().getEdgeCount()) : null);
		// the fat of a container, under the name the build issues read it by (ViolationIssues.createFatIssue)
		this.definitions.put("Fat", edges);
		addMetric("Tanglicity", ScopeRegistry.CONTAINER, node -> share(node, false));
		addMetric("Gnlc", ScopeRegistry.CONTAINER, node -> share(node, true));
	}

	private static boolean hasGraph(HiNode node) {
		return node.hasChildren() && node.getGraph() != null;
	}

	/**
	 * Gives the tangled or feedback weight as a percent of all dependency weight in the node's
	 * graph. A node without a graph gives null, and a graph whose total weight is zero gives 0.0
	 * rather than dividing by zero.
	 */
	private static Number share(HiNode node, boolean feedback) {
		if (!hasGraph(node)) {
			return null;
		}
		CollabGraph g = node.getGraph();
		int total = GraphMeasures.totalWeight(g);
		if (total == 0) {
			return Double.valueOf(0.0);
		}
		int part = feedback ? GraphMeasures.feedbackWeight(g) : GraphMeasures.tangledWeight(g);
		// The arithmetic is done in double, so a part of 30 out of 120 gives 25.0, and 1 out of 3
		// gives 33.33… rather than a truncated 33.
		return Double.valueOf(100.0 * part / total);
	}

	public final ScopeRegistry getScopes() {
		return this.scopes;
	}

	/**
	 * The metric defined under the name, or null.
	 */
	public MetricDef getMetric(String name) {
		return this.definitions.get(name);
	}

	/**
	 * Defines a metric computed by the function for the nodes of the scope.
	 */
	public Metric addMetric(String name, Scope scope, MetricFunction function) {
		Metric m = new Metric(name, scope, function);
		this.definitions.put(name, m);
		return m;
	}

	/**
	 * Adds a definition, replacing one of the same name.
	 */
	public void addDefinition(MetricDef definition) {
		// The definition must be a Metric, or the cast throws ClassCastException. A later
		// definition with the same name replaces the earlier one but keeps its place in the
		// insertion-ordered map.
		this.definitions.put(((Metric) definition).getName(), definition);
	}

	/**
	 * Defines the thresholds of the set: by default, any tangle in a container is excess.
	 */
	protected void defineThresholds(ThresholdSet thresholds) {
		// Weight 100 and threshold 0.0 mean any Tanglicity above zero counts in full: a container
		// at 12.5 percent adds 12.5 to its XS.
		addThreshold(thresholds, "Tanglicity", ScopeRegistry.CONTAINER, 100, 0.0);
	}

	/**
	 * Adds a threshold on the metric of that name for the nodes of the scope; the excess counts at
	 * the weight (in percent).
	 */
	protected void addThreshold(ThresholdSet thresholds, String metricName, Scope scope, int weight, double threshold) {
		// The name is looked up among this set's definitions, so a subclass must add its metric
		// before defining a threshold on it. An unknown name throws IllegalArgumentException.
		Metric metric = (Metric) getMetric(metricName);
		if (metric == null) {
			throw new IllegalArgumentException("No metric " + metricName);
		}
		thresholds.add(new MetricThreshold(metric, threshold, scope, weight));
	}

	private void ensureThresholds() {
		if (!this.thresholdsDefined) {
			this.thresholdsDefined = true;
			defineThresholds(this);
		}
	}

	public int size() {
		return getThresholdCount();
	}

	public int getCount() {
		return size();
	}

	public MetricThreshold get(int index) {
		return getThreshold(index);
	}

	@Override
	public int getThresholdCount() {
		// Each of these overrides defines the thresholds before delegating, so no caller reads the
		// list before defineThresholds has run.
		ensureThresholds();
		return super.getThresholdCount();
	}

	@Override
	public MetricThreshold getThreshold(int index) {
		ensureThresholds();
		return super.getThreshold(index);
	}

	@Override
	public int getMetricCount() {
		ensureThresholds();
		return super.getMetricCount();
	}

	@Override
	public Metric getMetric(int index) {
		ensureThresholds();
		return super.getMetric(index);
	}

	@Override
	public MetricThreshold getEntry(int index) {
		ensureThresholds();
		return super.getEntry(index);
	}

	@Override
	public Number compute(HiViewObject node) {
		ensureThresholds();
		return super.compute(node);
	}
}
