/*
 * Exposes adding a threshold as a part, so a set can be filled one threshold at a time after
 * construction.
 */
package com.miretra.foundation.metrics;

/**
 * A list of thresholds that is filled in as it is defined.
 */
public class ThresholdSet extends ThresholdList {

	public ThresholdSet(String name) {
		super(name);
	}

	public void add(MetricThreshold threshold) {
		addPart(threshold);
	}
}
