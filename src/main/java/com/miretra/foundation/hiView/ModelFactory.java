/*
 * Non-instantiable holder whose only member, MetricComparator, reuses the ByMeasure ordering under
 * another name.
 */
package com.miretra.foundation.hiView;

/**
 * Helpers for the models the browser windows show.
 */
public final class ModelFactory {

	/** Orders model nodes by their value of a metric, lowest first (see {@link MetricComparators.ByMeasure}). */
	public static class MetricComparator extends MetricComparators.ByMeasure {

		public MetricComparator(Metric metric) {
			super(metric);
		}
	}

	private ModelFactory() {
	}
}
