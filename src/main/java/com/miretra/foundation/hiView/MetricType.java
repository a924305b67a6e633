/*
 * A Metric subtype that adds no behaviour of its own.
 */
package com.miretra.foundation.hiView;

/**
 * A metric as a metric set lists it.
 */
public class MetricType extends Metric {

	public MetricType(String name) {
		super(name);
	}
}
