/*
 * Holds a node filter, a metric and a threshold, set once through the constructor and read through
 * final getters. The class computes nothing itself.
 */
package com.miretra.foundation.measures;

import com.miretra.foundation.hiView.MetricTemplate;
import com.miretra.foundation.hiView.Scope;

/**
 * One rule of a compound measure: over the nodes its filter accepts, the excess of a metric over
 * a threshold counts.
 */
public class MeasureRule {

	private final Scope filter;
	private final MetricTemplate metric;
	private final double threshold;

	public MeasureRule(Scope filter, MetricTemplate metric, double threshold) {
		this.filter = filter;
		this.metric = metric;
		this.threshold = threshold;
	}

	public final Scope getFilter() {
		return this.filter;
	}

	public final MetricTemplate getMetric() {
		return this.metric;
	}

	public final double getThreshold() {
		return this.threshold;
	}
}
