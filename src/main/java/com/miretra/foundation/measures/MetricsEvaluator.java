package com.miretra.foundation.measures;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Computes the metrics of a set over a tree of model nodes, so that each node holds its values;
 * with marking, the nodes over a threshold (and those above them) are marked.
 */
public class MetricsEvaluator {

	private final MetricSet set;
	private final double threshold;

	public MetricsEvaluator(MetricSet set, double threshold) {
		this.set = set;
		this.threshold = threshold;
	}

	public void evaluate(HiNode root, boolean recursive, boolean mark) {
		for (int i = 0; i < this.set.getCount(); i++) {
			MetricSet.Entry e = this.set.getEntry(i);
			new com.miretra.foundation.metrics.MetricsEvaluator(e.getMetric(), Math.max(this.threshold, e.getThreshold()))
					.measure((HiViewObject) root, recursive, mark);
		}
	}
}
