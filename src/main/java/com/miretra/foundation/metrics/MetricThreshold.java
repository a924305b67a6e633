/*
 * Turns a metric into its weighted excess over a threshold, for nodes in a scope, so that a list
 * of such thresholds can add up to a node's XS. The underlying value is read through
 * MetricsEvaluator.valueOf, which uses a stored value or computes one.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;

/**
 * A threshold on a metric for the nodes of a scope. As a metric its value is the excess: how far
 * the metric goes over the threshold (0 when it does not), counted at the given weight (in
 * percent).
 */
public class MetricThreshold extends Metric {

	private final com.miretra.foundation.hiView.Metric metric;
	private final double threshold;
	private final int weight;

	public MetricThreshold(com.miretra.foundation.hiView.Metric metric, double threshold, Scope scope, int weight) {
		// The name reads like "Gnlc over 5.0" followed by " in " and the scope's name. A null
		// scope leaves that suffix off.
		super(metric.getName() + " over " + threshold + (scope != null ? " in " + scope.getName() : ""), scope);
		this.metric = metric;
		this.threshold = threshold;
		this.weight = weight;
	}

	public MetricThreshold(com.miretra.foundation.hiView.Metric metric, double threshold, Scope scope) {
		this(metric, threshold, scope, 100);
	}

	/** A threshold over every node ({@link Scope#DEFAULT}). */
	public MetricThreshold(com.miretra.foundation.hiView.Metric metric, double threshold) {
		this(metric, threshold, Scope.DEFAULT, 100);
	}

	/**
	 * The metric the threshold is set on.
	 */
	public final com.miretra.foundation.hiView.Metric getMetric() {
		return this.metric;
	}

	public final double getThreshold() {
		return this.threshold;
	}

	public final int getWeight() {
		return this.weight;
	}

	/**
	 * The key of the metric the threshold is set on: the node's value of that metric is kept under
	 * it (the threshold's own value, the excess, under the threshold itself).
	 */
	@Override
	public com.miretra.foundation.hiView.AttributeKey getKey() {
		return this.metric.getKey();
	}

	/** The metric the threshold is set on, as a metric report lists it. */
	public com.miretra.foundation.hiView.MetricType getMetricType() {
		return new com.miretra.foundation.hiView.MetricType(this.metric.getName());
	}

	@Override
	public Number compute(HiViewObject node) {
		if (!applies(node)) {
			return null;
		}
		Number v = MetricsEvaluator.valueOf(this.metric, node);
		if (v == null) {
			return null;
		}
		// A value of 30 against a threshold of 10 at weight 50 gives (30 − 10) × 50 / 100 = 10.0.
		// A value at or below the threshold gives 0.0, never a negative excess. A node outside the
		// scope, or one without a value, gives null.
		double excess = v.doubleValue() - this.threshold;
		return Double.valueOf(excess > 0 ? excess * this.weight / 100.0 : 0.0);
	}
}
