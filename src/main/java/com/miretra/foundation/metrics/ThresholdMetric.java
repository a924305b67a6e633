/*
 * Pairs a metric with an offender threshold and keeps the last total computed for each model root.
 * Calculating runs a recursive evaluator over the model and records the root's value; later calls
 * that do not compute just return that record. getTotal applies this to a hierarchy's root and
 * wraps the result as a metric value.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A metric with the threshold over which a node counts as an offender (such as the XS of a
 * repository). It remembers the total it last calculated for each model. Applied in the XS
 * configuration, it is the XS report the offenders view lists, over the scope of its metric.
 */
public class ThresholdMetric extends MetricScope implements com.miretra.foundation.reports.XsReport {

	private final Metric metric;
	private final double threshold;
	/**
	 * Weak keys let a model's entry go once nothing else refers to the model.
	 */
	private final Map<HiViewObject, Number> totals = new WeakHashMap<HiViewObject, Number>();

	public ThresholdMetric(Metric metric, double threshold) {
		super(metric.getScope(), metric);
		this.metric = metric;
		this.threshold = threshold;
	}

	public final double getThreshold() {
		return this.threshold;
	}

	/**
	 * With compute set, calculates the metric over the model (marking the offenders when mark is
	 * set) and returns the model's total. Without, returns the total calculated before, or null
	 * when there is none yet.
	 */
	public Number calculate(HiViewObject model, boolean compute, boolean mark) {
		if (!compute) {
			return this.totals.get(model);
		}
		// The total is the root's value of the metric; the threshold only decides which nodes get
		// marked.
		Number total = new MetricsEvaluator(this.metric, this.threshold).measure(model, true, mark);
		this.totals.put(model, total);
		return total;
	}

	/** The total over the view's root (see {@link #calculate}), as a measure of the metric. */
	@Override
	public com.miretra.foundation.hiView.Measure getTotal(com.miretra.foundation.hiView.Hierarchy hierarchy, boolean compute,
			boolean mark) {
		return new com.miretra.foundation.hiView.MetricValue(this.metric, calculate(hierarchy.context.root, compute, mark));
	}
}
