/*
 * Walks a node tree bottom-up, reading one metric per node, and can flag each node that is over
 * the threshold or has such a node beneath it. All reads go through the static valueOf, which
 * thresholds and scoped metrics also call for their parts, so one measure can pull in many
 * metrics. A per-thread map is set up by the outermost measure and cleared when it ends. Within
 * that measure, each metric is computed afresh at most once per node.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.MetricValue;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Measures a metric over a tree of model nodes: each node gets the value of the metric, and of
 * the metrics it is made of, recorded on it. Marking flags each node whose value goes over the
 * threshold, and the nodes above it, so that a walk down from the root reaches every offender.
 */
public class MetricsEvaluator {

	/** The values computed during the measure under way, by metric then node. */
	private static final ThreadLocal<Map<Object, Map<HiViewObject, Number>>> RUN = new ThreadLocal<Map<Object, Map<HiViewObject, Number>>>();

	private final com.miretra.foundation.hiView.Metric metric;
	private final double threshold;

	public MetricsEvaluator(com.miretra.foundation.hiView.Metric metric, double threshold) {
		this.metric = metric;
		this.threshold = threshold;
	}

	public final com.miretra.foundation.hiView.Metric getMetric() {
		return this.metric;
	}

	public final double getThreshold() {
		return this.threshold;
	}

	/** Measures the metric over the tree of the root (see {@link #measure}). */
	public void evaluate(com.miretra.foundation.hiView.HiNode root, boolean recursive, boolean mark) {
		measure((HiViewObject) root, recursive, mark);
	}

	/**
	 * Computes the metric afresh for the root and, when recursive, for every node below it;
	 * returns the root's value.
	 */
	public Number measure(HiViewObject root, boolean recursive, boolean mark) {
		// Only the outermost measure on this thread creates and removes the map, so a measure
		// nested inside another shares its cache. The finally block clears the map even if a
		// computation throws.
		boolean outer = RUN.get() == null;
		if (outer) {
			RUN.set(new HashMap<Object, Map<HiViewObject, Number>>());
		}
		try {
			walk(root, recursive, mark);
			return valueOf(this.metric, root);
		} finally {
			if (outer) {
				RUN.remove();
			}
		}
	}

	private boolean walk(HiViewObject node, boolean recursive, boolean mark) {
		boolean below = false;
		if (recursive) {
			for (HiViewObject child : node.getChildren()) {
				// Children are walked first, and |= keeps walking every child even after one is
				// found over, so every subtree gets its marks set.
				below |= walk(child, true, mark);
			}
		}
		Number v = valueOf(this.metric, node);
		boolean over = v != null && v.doubleValue() > this.threshold;
		if (mark) {
			// Marking also sets false on nodes now within bounds, so marks left by an earlier run
			// do not survive.
			node.setMarked(over || below);
		}
		return over || below;
	}

	/**
	 * The value of a metric for a node: the value recorded on the node, or else (for a metric that
	 * computes its values) the value computed now, which is then recorded. While a measure is
	 * under way, values are computed afresh once per metric and node.
	 */
	public static Number valueOf(com.miretra.foundation.hiView.Metric m, HiViewObject node) {
		Map<Object, Map<HiViewObject, Number>> run = RUN.get();
		if (run != null) {
			Map<HiViewObject, Number> done = run.get(m);
			if (done == null) {
				done = new IdentityHashMap<HiViewObject, Number>();
				run.put(m, done);
			}
			// The check uses containsKey rather than testing for null, so a null result is cached
			// too and not computed again.
			if (done.containsKey(node)) {
				return done.get(node);
			}
			Number v = m instanceof Metric ? compute((Metric) m, node) : stored(m, node);
			done.put(node, v);
			return v;
		}
		Number v = stored(m, node);
		// Outside a measure, a value already stored on the node wins and is never refreshed. Only
		// a computing Metric with nothing stored is computed; a plain metric with nothing stored
		// gives null.
		return v != null || !(m instanceof Metric) ? v : compute((Metric) m, node);
	}

	private static Number compute(Metric m, HiViewObject node) {
		Number v = m.compute(node);
		// A null result is not stored, so the node keeps any value it held before.
		if (v != null) {
			node.setMetricValue(m, v);
		}
		return v;
	}

	private static Number stored(com.miretra.foundation.hiView.Metric m, HiViewObject node) {
		MetricValue mv = node.getMetricValue(m);
		return mv != null ? mv.getValue() : null;
	}
}
