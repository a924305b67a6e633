/*
 * Binds a scope and a metric by passing both to ScopedMetric, and adds no behaviour of its own.
 */
package com.miretra.foundation.delegates;

import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.metrics.ScopedMetric;

/**
 * The part a group seeker gives to one scope: the nodes of the scope whose metric goes over the
 * configured threshold.
 */
public class MetricDelegate extends ScopedMetric {

	public MetricDelegate(Scope scope, Metric metric) {
		super(scope, metric);
	}
}
