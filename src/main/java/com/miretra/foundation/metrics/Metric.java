/*
 * Joins a name, held through MetricDef, to an optional scope and a function that can be plugged
 * in. compute returns null unless applies holds and a function is present, so metrics built with
 * the protected constructor must override compute to give values. Properties are a free map for
 * display settings, held by each instance.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.MetricDef;
import com.miretra.foundation.hiView.Scope;

import java.util.HashMap;
import java.util.Map;

/**
 * A metric of the model: a named function computed for the nodes within its scope (all nodes
 * when it has none). Metrics are known by their names, so each needs a name of its own. It
 * carries a label and a description for display, and properties such as the "number-format" its
 * values are shown with.
 */
public class Metric extends MetricDef {

	/** The property marking a node that an exclusion from metrics names (see {@link #applies}). */
	public static final String EXCLUDED = "exclude-from-xs";

	private final Scope scope;
	private final MetricFunction function;
	/**
	 * Keys and values can be any objects; nothing here checks them.
	 */
	private final Map<Object, Object> properties = new HashMap<Object, Object>();

	public Metric(String name, Scope scope, MetricFunction function) {
		super(name);
		this.scope = scope;
		this.function = function;
	}

	/**
	 * A metric that computes its values itself (see {@link #compute(HiViewObject)}).
	 */
	protected Metric(String name, Scope scope) {
		this(name, scope, null);
	}

	/**
	 * The nodes the metric applies to; null for all.
	 */
	public final Scope getScope() {
		return this.scope;
	}

	/** Whether the metric measures the node: it is within the scope and not excluded from metrics. */
	public final boolean applies(HiViewObject node) {
		// A node is left out when its EXCLUDED property has any value at all; only a missing
		// (null) property lets it through.
		return (this.scope == null || this.scope.contains(node)) && node.getProperty(EXCLUDED) == null;
	}

	public Object getProperty(Object key) {
		return this.properties.get(key);
	}

	public void setProperty(Object key, Object value) {
		this.properties.put(key, value);
	}

	/**
	 * The value for the node, or null when the node is out of scope or the metric says nothing
	 * about it.
	 */
	public Number compute(HiViewObject node) {
		// Without a function this base method always returns null.
		if (!applies(node) || this.function == null) {
			return null;
		}
		return this.function.compute(node);
	}

	@Override
	public String toString() {
		return getName();
	}
}
