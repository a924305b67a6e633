/*
 * Describes an XS configuration as a list of threshold entries that can also be read as
 * components.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.Measurement;

/**
 * An XS configuration: the entries (a metric, and the threshold over which it counts) whose
 * excesses add up to the XS of a node. The metric groups are XS metrics: a part that is not a
 * threshold counts in full, as if over a threshold of 0. As a range, the total of a node is its XS.
 */
public interface XsMetric extends com.miretra.foundation.dependency.Range {

	String getName();

	int getMetricCount();

	MetricThreshold getEntry(int index);

	/** The number of components (entries) the XS adds up. */
	default int getComponentCount() {
		// Components and entries are the same list, counted by getMetricCount.
		return getMetricCount();
	}

	/** The component at that index: the measure of the metric its threshold is set on. */
	default Measurement getComponent(int index) {
		// Each component names only the entry's underlying metric, with a null value, and carries
		// neither the threshold nor the weight.
		return new MetricValue(getEntry(index).getMetric(), null);
	}
}
