/*
 * Immutable pair of a metric and a number that may be null, forming a Measure whose name is the
 * metric's name.
 */
package com.miretra.foundation.hiView;

/**
 * The value of a metric for a model node (null when it has not been measured).
 */
public class MetricValue implements Measure {

	private final Metric metric;
	private final Number value;

	public MetricValue(Metric metric, Number value) {
		this.metric = metric;
		this.value = value;
	}

	public Metric getMetric() {
		return metric;
	}

	@Override
	public String getName() {
		return metric.getName();
	}

	@Override
	public Number getValue() {
		return value;
	}

	/** Values are equal when they are of the same metric and value. */
	@Override
	public boolean equals(Object o) {
		// Compares values with Objects.equals, so two null values of the same metric are equal.
		return o instanceof MetricValue && metric.equals(((MetricValue) o).metric)
				&& java.util.Objects.equals(value, ((MetricValue) o).value);
	}

	@Override
	public int hashCode() {
		// Hashing only the metric stays consistent with equals, since equal values always share a
		// metric.
		return metric.hashCode();
	}

	@Override
	public String toString() {
		// For example, a metric printing as "loc" with value 12 prints "loc=12".
		return metric + "=" + value;
	}
}
