/*
 * Pairs a metric with the scope of nodes it is read over and hands both back unchanged; its text
 * form puts the metric first, then a slash, then the scope.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.Scope;

/**
 * A metric together with the scope of nodes it is looked at over (such as the XS metric over
 * the packages).
 */
public class MetricScope {

	private final Scope scope;
	private final Metric metric;

	public MetricScope(Scope scope, Metric metric) {
		this.scope = scope;
		this.metric = metric;
	}

	public final Scope getScope() {
		return this.scope;
	}

	public final Metric getMetric() {
		return this.metric;
	}

	@Override
	public String toString() {
		return this.metric + " / " + this.scope;
	}
}
