/*
 * Names the result type of Metric.evaluate while adding nothing to MetricValue.
 */
package com.miretra.foundation.hiView;

/**
 * The result of evaluating a metric on a node: the metric and its value (null when none); the one body is
 * {@link MetricValue}.
 */
public class Metrics extends MetricValue {

	public Metrics(Metric metric, Number value) {
		super(metric, value);
	}
}
