/*
 * Takes a snapshot of one metric over a whole tree into its own identity-keyed map, so the values
 * can be compared after the values stored on the nodes change.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The values of a metric taken over the nodes of a model at one moment (before or after a
 * transformation), kept apart from the values the nodes hold now.
 */
public class MetricsSet {

	private final com.miretra.foundation.hiView.Metric metric;
	private final Map<HiViewObject, Number> values = new IdentityHashMap<HiViewObject, Number>();

	public MetricsSet(com.miretra.foundation.hiView.Metric metric) {
		this.metric = metric;
	}

	/**
	 * Takes the values of the metric for the root and every node below it.
	 */
	public void take(HiViewObject root) {
		// Outside a measure, valueOf returns a value already stored on the node as it is, without
		// computing it again.
		Number v = MetricsEvaluator.valueOf(this.metric, root);
		if (v != null) {
			this.values.put(root, v);
		}
		// Every node is visited whatever its own result. Nodes without a value are left out, so
		// getValue gives null for them, just as for nodes never taken.
		for (HiViewObject child : root.getChildren()) {
			take(child);
		}
	}

	public Number getValue(HiViewObject node) {
		return this.values.get(node);
	}
}
