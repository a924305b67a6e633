package com.miretra.foundation.metrics;

import java.util.List;

/**
 * An XS configuration: the thresholds whose excesses add up to the XS of a node.
 */
public class XsMetric extends ThresholdList {

	public XsMetric(String name, List<MetricThreshold> thresholds) {
		super(name, thresholds);
	}
}
