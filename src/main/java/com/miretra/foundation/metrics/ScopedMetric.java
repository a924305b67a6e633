/*
 * Wraps another metric so that it yields a value only for nodes in its scope, and only above a
 * threshold read from an XML element; otherwise it yields null.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;

import org.jdom2.Element;

/**
 * A metric looked at only over the nodes of a scope, and only where its value goes over a
 * threshold. Configured from an element: "threshold" (default 0) and an optional "label".
 */
public class ScopedMetric extends Metric {

	private final com.miretra.foundation.hiView.Metric metric;
	private double threshold;

	public ScopedMetric(Scope scope, com.miretra.foundation.hiView.Metric metric) {
		// A null scope gives a name ending in " in all".
		super(metric.getName() + " in " + (scope != null ? scope.getName() : "all"), scope);
		this.metric = metric;
	}

	public final com.miretra.foundation.hiView.Metric getMetric() {
		return this.metric;
	}

	public final double getThreshold() {
		return this.threshold;
	}

	public void configure(Element e) {
		String t = e.getAttributeValue("threshold");
		if (t != null) {
			// The threshold stays 0 until configured, and a non-numeric attribute makes
			// parseDouble throw NumberFormatException.
			this.threshold = Double.parseDouble(t.trim());
		}
		String label = e.getAttributeValue("label");
		if (label != null) {
			setLabel(label);
		}
	}

	/**
	 * The value of the metric for a node of the scope when it goes over the threshold, else null.
	 */
	@Override
	public Number compute(HiViewObject node) {
		if (!applies(node)) {
			return null;
		}
		Number v = MetricsEvaluator.valueOf(this.metric, node);
		// The comparison is strict, and the value passes through unchanged rather than as an
		// excess: with threshold 5, a value of 5 gives null and 7 gives 7.
		return v != null && v.doubleValue() > this.threshold ? v : null;
	}
}
