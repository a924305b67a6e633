/*
 * Keeps its parts in two parallel lists, the metrics and each one as a threshold entry, which
 * addPart fills together. As a metric, compute sums the values of the parts. As a range,
 * getMetrics wraps that value as a total, so the group can stand wherever a range is used.
 * Renaming is refused because metrics are found by their names.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * A metric made of other metrics; its value is the sum of theirs (null when none has a value).
 */
public class MetricGroup extends Metric implements XsMetric {

	private final List<Metric> parts = new ArrayList<Metric>();
	/**
	 * Runs in parallel to parts, so entries.get(i) always belongs to parts.get(i); addPart is the
	 * only place that adds to either list.
	 */
	private final List<MetricThreshold> entries = new ArrayList<MetricThreshold>();

	public MetricGroup(String name, Scope scope) {
		super(name, scope);
	}

	protected void addPart(Metric part) {
		this.parts.add(part);
		this.entries.add(part instanceof MetricThreshold ? (MetricThreshold) part : new MetricThreshold(part, 0.0));
	}

	public int getMetricCount() {
		return this.parts.size();
	}

	public Metric getMetric(int index) {
		return this.parts.get(index);
	}

	/**
	 * The part as an XS entry: the part itself when it is a threshold, else the part over a
	 * threshold of 0.
	 */
	@Override
	public MetricThreshold getEntry(int index) {
		return this.entries.get(index);
	}

	@Override
	public Number compute(HiViewObject node) {
		if (!applies(node)) {
			return null;
		}
		double sum = 0;
		boolean any = false;
		for (Metric part : this.parts) {
			// Each part's value comes through MetricsEvaluator.valueOf, so a recorded value is
			// used when there is one.
			Number v = MetricsEvaluator.valueOf(part, node);
			// A part with no value is skipped, not counted as 0, so the group is null only when no
			// part has a value; for example parts giving 3, null and 4.5 sum to 7.5.
			if (v != null) {
				sum += v.doubleValue();
				any = true;
			}
		}
		return any ? Double.valueOf(sum) : null;
	}

	// ------ as a range (see XsMetric) ------

	/** The metric the range measures: the group itself. */
	@Override
	public Object getSource() {
		return this;
	}

	/** Metrics are known by their names, so a group keeps its name (see {@link #isReadOnly()}). */
	@Override
	public void setName(String name) {
		throw new UnsupportedOperationException("The metric " + getName() + " cannot be renamed.");
	}

	@Override
	public com.miretra.foundation.model.RangeType getType() {
		// Always COUNT, whatever the parts measure.
		return com.miretra.foundation.model.RangeType.COUNT;
	}

	@Override
	public Object getAttribute(Object key) {
		// Attributes and properties share one map, so a value set through either method is seen by
		// both.
		return getProperty(key);
	}

	@Override
	public void setAttribute(Object key, Object value) {
		setProperty(key, value);
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	/**
	 * The value of the group for the node's model node (as recorded, else computed now) as its
	 * total, or null when the group says nothing about the node.
	 */
	@Override
	public com.miretra.foundation.dependency.DependencyMetrics getMetrics(com.miretra.foundation.dependency.ViewNode node, boolean first, boolean second) {
		HiViewObject n = node.getModelNode();
		// A view node with no model node gives null, and so does a group with no value for the
		// node.
		Number v = n != null ? MetricsEvaluator.valueOf(this, n) : null;
		return v != null ? new MetricSystem.Total(this, node, v) : null;
	}
}
