/*
 * Builds a metric group from parts given at construction, with no scope, so it applies to every
 * node not excluded from metrics; its value is the sum of its parts.
 */
package com.miretra.foundation.metrics;

import java.util.List;

/**
 * A metric adding up others: plain metrics (as Fat adds up the complexity of its parts), or
 * thresholds (as XS adds up the excess of each metric over its threshold).
 */
public class CompositeMetric extends MetricGroup {

	public CompositeMetric(String name, Metric[] parts) {
		super(name, null);
		for (Metric p : parts) {
			addPart(p);
		}
	}

	public CompositeMetric(String name, List<MetricThreshold> thresholds) {
		super(name, null);
		for (MetricThreshold t : thresholds) {
			addPart(t);
		}
	}
}
