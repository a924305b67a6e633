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

	@Override
	public String toString() {
		return metric + "=" + value;
	}
}
