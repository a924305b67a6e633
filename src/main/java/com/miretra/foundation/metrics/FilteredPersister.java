/*
 * Evaluates each metric of the threshold list on its own first, without marking, and then the
 * whole configuration, marking as the caller asks.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Gets the values of a metrics configuration ready to be written: each node gets the values of
 * the metrics of the configuration, and the nodes over the threshold (with those above them) are
 * marked.
 */
public class FilteredPersister {

	private final ThresholdList configuration;
	private final double threshold;

	public FilteredPersister(ThresholdList configuration, double threshold) {
		this.configuration = configuration;
		this.threshold = threshold;
	}

	/**
	 * Computes the values for the root (and, when recursive, every node below it).
	 */
	public void filter(HiViewObject root, boolean recursive, boolean mark) {
		for (int i = 0; i < this.configuration.getThresholdCount(); i++) {
			// This pass never marks; only the last evaluation passes mark on, so only the
			// configuration as a whole marks nodes.
			new MetricsEvaluator(this.configuration.getThreshold(i).getMetric(), this.threshold).measure(root, recursive, false);
		}
		new MetricsEvaluator(this.configuration, this.threshold).measure(root, recursive, mark);
	}
}
