/*
 * Adds the affected MetricConfig to a ConfigEvent. ConfigSet sends it with SELECTED for the
 * configuration chosen, and with LIST_CHANGED for the one saved or deleted.
 */
package com.miretra.seaview.metrics.config;

/**
 * A change of the values of one configuration (see {@link ConfigEvent} for the types).
 */
public class ConfigChange extends ConfigEvent {

	private final MetricConfig config;

	public ConfigChange(Object source, MetricConfig config, int type) {
		super(source, type);
		this.config = config;
	}

	/** The configuration changed. */
	public MetricConfig getConfig() {
		return config;
	}
}
