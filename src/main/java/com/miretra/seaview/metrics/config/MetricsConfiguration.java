package com.miretra.seaview.metrics.config;

/**
 * The XS configurations of the application (conf/xs.xml), as the summary report reads the
 * thresholds of one of them.
 */
public interface MetricsConfiguration {

	/** The configuration at that index; the first is the one in use. */
	MetricConfig getSet(int index);
}
