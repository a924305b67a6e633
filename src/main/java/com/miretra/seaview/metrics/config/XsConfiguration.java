/*
 * Names one XS configuration and gives the XS metric its thresholds sum to, so a report can pick
 * it by name.
 */
package com.miretra.seaview.metrics.config;

import com.miretra.foundation.metrics.XsMetric;

/**
 * A named XS configuration, as the headless XS report picks it: its name, and the XS metric its
 * thresholds add up to.
 */
public interface XsConfiguration {

	String getName();

	/** The XS metric: the sum of the excesses over the configuration's thresholds. */
	XsMetric getMetric();
}
