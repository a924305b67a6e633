/*
 * Declares what an analysis reads: the metric it follows, and that metric's total over a view's
 * hierarchy, either as last computed or recomputed, optionally marking the offending nodes.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.Measure;

/**
 * Gives the metric an analysis looks at, and its total over a model.
 */
public interface MetricSource {

	com.miretra.foundation.hiView.Metric getMetric();

	/**
	 * The total of the metric over a view; computed when compute is set, marking the offenders
	 * when mark is set.
	 */
	Measure getTotal(Hierarchy hierarchy, boolean compute, boolean mark);
}
