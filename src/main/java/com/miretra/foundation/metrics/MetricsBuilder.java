/*
 * Holds the thresholds passed to configure and, on build, runs a filtered persister over the whole
 * tree from the root. Until configure has been given a ThresholdList, build does nothing. A later
 * configure with anything else clears the earlier configuration.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Computes the metrics of a view as it is built, from the metrics configuration it is given.
 */
public class MetricsBuilder {

	private ThresholdList configuration;

	/**
	 * Takes the thresholds of the configuration; anything that holds no thresholds leaves the
	 * builder without metrics to compute.
	 */
	public void configure(Object configuration) {
		this.configuration = configuration instanceof ThresholdList ? (ThresholdList) configuration : null;
	}

	/**
	 * Computes the configured metrics for the root and every node below it.
	 */
	public void build(HiViewObject root) {
		if (this.configuration != null) {
			new FilteredPersister(this.configuration, 0.0).filter(root, true, true);
		}
	}
}
