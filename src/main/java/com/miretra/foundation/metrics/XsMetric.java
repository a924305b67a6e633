package com.miretra.foundation.metrics;

/**
 * An XS configuration: the entries (a metric, and the threshold over which it counts) whose
 * excesses add up to the XS of a node. The metric groups are XS metrics: a part that is not a
 * threshold counts in full, as if over a threshold of 0.
 */
public interface XsMetric {

	String getName();

	int getMetricCount();

	MetricThreshold getEntry(int index);
}
