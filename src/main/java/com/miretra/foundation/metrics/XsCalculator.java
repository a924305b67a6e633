/*
 * Wraps a single evaluator over an XS metric with a fixed threshold. compute delegates to the
 * evaluator's measure, so values are stored on the nodes and marks follow the evaluator's rule.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Computes the XS of the nodes of a model and marks the offenders: the nodes whose XS goes over
 * the threshold, and the nodes above them.
 */
public class XsCalculator {

	private final MetricsEvaluator evaluator;

	public XsCalculator(XsMetric xs, double threshold) {
		// The cast assumes the XS configuration is also a hiView Metric.
		this.evaluator = new MetricsEvaluator((com.miretra.foundation.hiView.Metric) xs, threshold);
	}

	/**
	 * Computes the XS of the root (and, when recursive, of every node below it); returns the
	 * root's XS.
	 */
	public Number compute(HiViewObject root, boolean recursive, boolean mark) {
		// Each call starts its own measure unless one is already under way on this thread, in
		// which case that measure's cached values are reused.
		return this.evaluator.measure(root, recursive, mark);
	}

	/**
	 * The XS metric, whose values the nodes hold once computed.
	 */
	public com.miretra.foundation.hiView.Metric getMetric() {
		return this.evaluator.getMetric();
	}

	/**
	 * The XS as a measure: a node's measurement of it is the node's XS value.
	 */
	public com.miretra.foundation.hiView.Measure getMeasure() {
		return new com.miretra.foundation.hiView.MetricValue(getMetric(), null);
	}
}
