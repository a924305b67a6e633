/*
 * Holds the two optional metric sets that HiViewFactory.build takes of a view, one before
 * ViewFactory.restructure runs and one after; a null set means that measurement is skipped.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.metrics.MetricsSet;

/**
 * The transform being worked on: the metrics to take of the view before the project's actions are
 * replayed on it (source) and after (target). Either may be unset.
 */
public class ModelTransform {

	private MetricsSet sourceMetrics;
	private MetricsSet targetMetrics;

	public MetricsSet getSourceMetrics() {
		return sourceMetrics;
	}

	public void setSourceMetrics(MetricsSet sourceMetrics) {
		this.sourceMetrics = sourceMetrics;
	}

	public MetricsSet getTargetMetrics() {
		return targetMetrics;
	}

	public void setTargetMetrics(MetricsSet targetMetrics) {
		this.targetMetrics = targetMetrics;
	}
}
