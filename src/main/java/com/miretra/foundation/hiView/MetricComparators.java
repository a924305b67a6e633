/*
 * Non-instantiable holder of comparators that order model nodes by a metric's numeric value.
 */
package com.miretra.foundation.hiView;

import java.util.Comparator;

/**
 * Comparators of model nodes by metric values.
 */
public final class MetricComparators {

	/** Orders model nodes by their value of a metric, lowest first; nodes without a value first. */
	public static class ByMeasure implements Comparator<Object> {

		private final Metric metric;

		public ByMeasure(Metric metric) {
			this.metric = metric;
		}

		@Override
		public int compare(Object a, Object b) {
			double va = valueOf(a);
			double vb = valueOf(b);
			// Double.compare sorts NaN above every number and treats the two infinities as
			// ordinary values.
			return Double.compare(va, vb);
		}

		private double valueOf(Object o) {
			if (o instanceof HiViewObject) {
				Number n = ((HiViewObject) o).getMeasure(metric).getValue();
				if (n != null) {
					return n.doubleValue();
				}
			}
			// Objects that are not nodes, and nodes without a value, count as negative infinity.
			// They therefore come before every measured node and tie among themselves.
			return Double.NEGATIVE_INFINITY;
		}
	}

	private MetricComparators() {
	}
}
