package com.miretra.seaview.metrics.config;

import com.miretra.foundation.metrics.MetricThreshold;

/**
 * The metrics configuration as the hosts of the client hand it on: the thresholds of the
 * configuration in use.
 */
public interface MetricsConfig {

	/** The threshold of the configuration in use at that index. */
	MetricThreshold getEntry(int index);

}
