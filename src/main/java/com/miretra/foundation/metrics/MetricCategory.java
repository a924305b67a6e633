/*
 * Holds a filter, a range and a threshold and uses them to give a node's excess: the range's total
 * for the node minus the threshold, never below zero.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.dependency.Range;
import com.miretra.foundation.dependency.ViewNode;

/**
 * One category of a {@link MetricSystem}: over the nodes its filter accepts, the total of a
 * range in excess of a threshold counts.
 */
public class MetricCategory {

	/**
	 * Decides which nodes a category covers.
	 */
	public interface Filter {
		boolean accept(ViewNode node);
	}

	private final Filter filter;
	private final Range metric;
	private final double threshold;

	public MetricCategory(Filter filter, Range metric, double threshold) {
		this.filter = filter;
		this.metric = metric;
		this.threshold = threshold;
	}

	public final Filter getFilter() {
		return this.filter;
	}

	public final Range getMetric() {
		return this.metric;
	}

	public final double getThreshold() {
		return this.threshold;
	}

	/**
	 * The excess of the node over the threshold (0 when it stays under), or null when the
	 * category does not cover the node or the range has no value for it.
	 */
	public Number excess(ViewNode node) {
		// The filter is asked first, so a node the category does not cover needs no metric lookup;
		// the filter must not be null.
		if (!this.filter.accept(node)) {
			return null;
		}
		com.miretra.foundation.dependency.DependencyMetrics m = this.metric.getMetrics(node, true, true);
		if (m == null || m.getTotal() == null) {
			return null;
		}
		// Example with a threshold of 20: a total of 25 gives 5.0 and a total of 12 gives 0.0; the
		// result is always a Double, even when the total is an integer.
		return Double.valueOf(Math.max(0.0, m.getTotal().doubleValue() - this.threshold));
	}
}
