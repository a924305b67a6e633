/*
 * Immutable set of focus, hierarchy and metric source, plus a MetricScope derived once from the
 * source's metric. The two public constructors differ only in how they find the missing part: the
 * root of the hierarchy's context, or the hierarchy of the focus's context.
 */
package com.miretra.seaview.metrics.analysis;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.metrics.Metric;
import com.miretra.foundation.metrics.MetricScope;
import com.miretra.foundation.metrics.MetricSource;

/**
 * What an XS (excess) analysis looks at: the item whose contents are analysed (the focus), the
 * view it belongs to, and the source of the XS metric.
 */
public class XSContext {

	private final HiViewObject focus;

	private final Hierarchy hierarchy;

	private final MetricSource metricSource;

	private final MetricScope scope;

	/** Analyses the whole view, from its root. */
	public XSContext(Hierarchy hierarchy, MetricSource metricSource) {
		// The focus is the root of the hierarchy's context.
		this(hierarchy.context.root, hierarchy, metricSource);
	}

	/** Analyses the contents of one item of a view. */
	public XSContext(HiViewObject focus, MetricSource metricSource) {
		// The hierarchy is the one the focus's own context belongs to.
		this(focus, focus.getContext().getHierarchy(), metricSource);
	}

	private XSContext(HiViewObject focus, Hierarchy hierarchy, MetricSource metricSource) {
		this.focus = focus;
		this.hierarchy = hierarchy;
		this.metricSource = metricSource;
		// Kept once, so callers that compare scopes by identity see the same object.
		com.miretra.foundation.hiView.Metric m = metricSource.getMetric();
		// Taken from the metric at construction, so if the source later returns another metric the
		// scope does not follow; it is null when that metric is not a foundation.metrics Metric.
		this.scope = m instanceof Metric ? new MetricScope(((Metric)m).getScope(), (Metric)m) : null;
	}

	public HiViewObject getFocus() {
		return focus;
	}

	public Hierarchy getHierarchy() {
		return hierarchy;
	}

	public MetricSource getMetricSource() {
		return metricSource;
	}

	/** The XS metric with the scope it applies over; null when the metric is not a model metric. */
	public MetricScope getScope() {
		return scope;
	}
}
