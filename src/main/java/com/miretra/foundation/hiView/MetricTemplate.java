/*
 * A Metric subtype that adds no behaviour of its own.
 */
package com.miretra.foundation.hiView;

/**
 * A metric as an offender check configures it.
 */
public class MetricTemplate extends Metric {

	public MetricTemplate(String name) {
		super(name);
	}
}
