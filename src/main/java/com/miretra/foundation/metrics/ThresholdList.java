/*
 * Builds a metric group from thresholds, adding them in the given order, and reads them back as
 * thresholds.
 */
package com.miretra.foundation.metrics;

import java.util.List;

/**
 * A list of thresholds on metrics; as a metric its value is the sum of the excesses over them
 * (the XS of a node).
 */
public class ThresholdList extends MetricGroup {

	public ThresholdList(String name) {
		super(name, null);
	}

	public ThresholdList(String name, List<MetricThreshold> thresholds) {
		this(name);
		for (MetricThreshold t : thresholds) {
			addPart(t);
		}
	}

	public int getThresholdCount() {
		return getMetricCount();
	}

	public MetricThreshold getThreshold(int index) {
		// Reading back casts each part to MetricThreshold, so only thresholds should be added as
		// parts.
		return (MetricThreshold) getMetric(index);
	}

	/**
	 * The metric whose values the list yields: the list itself.
	 */
	public Metric getMetric() {
		return this;
	}
}
