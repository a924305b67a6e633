package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiNode;

/**
 * Computes the value of a metric for a node of the model.
 */
public interface MetricFunction {

	/**
	 * The value for the node, or null when the metric says nothing about it.
	 */
	Number compute(HiNode node);
}
