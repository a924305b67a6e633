/*
 * Names a fixed list of metric thresholds; it adds nothing to ThresholdList beyond the type
 * itself.
 */
package com.miretra.foundation.metrics;

import java.util.List;

/**
 * A configured set of metric thresholds, as a metrics profile holds it.
 */
public class MetricsConfiguration extends ThresholdList {

	public MetricsConfiguration(String name, List<MetricThreshold> thresholds) {
		super(name, thresholds);
	}
}
