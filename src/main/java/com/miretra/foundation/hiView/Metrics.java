package com.miretra.foundation.hiView;

/**
 * The result of evaluating a metric on a node: the metric and its value (null when none).
 */
public class Metrics implements Measure {

	private final Metric metric;
	private final Number value;

	public Metrics(Metric metric, Number value) {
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
}
