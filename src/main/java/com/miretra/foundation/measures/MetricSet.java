package com.miretra.foundation.measures;

import com.miretra.foundation.hiView.MetricType;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.metrics.Metric;

import java.util.ArrayList;
import java.util.List;

/**
 * The metrics a metrics profile reports on, each with the scope and threshold it is judged by.
 */
public class MetricSet {

	/**
	 * One metric of the set.
	 */
	public static class Entry {
		private final Metric metric;
		private final MetricType type;
		private final Scope scope;
		private final double threshold;

		public Entry(Metric metric, Scope scope, double threshold) {
			this.metric = metric;
			this.type = new MetricType(metric.getName());
			this.scope = scope;
			this.threshold = threshold;
		}

		/**
		 * The metric as reported: it finds the values the metric put on the nodes.
		 */
		public MetricType getMetricType() {
			return this.type;
		}

		public Metric getMetric() {
			return this.metric;
		}

		public Scope getScope() {
			return this.scope;
		}

		public double getThreshold() {
			return this.threshold;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public void add(Entry entry) {
		this.entries.add(entry);
	}

	public int getCount() {
		return this.entries.size();
	}

	public Entry getEntry(int index) {
		return this.entries.get(index);
	}
}
