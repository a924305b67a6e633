/*
 * A named metric that doubles as an attribute key. evaluate reads a node's value through the
 * node's own metric methods.
 */
package com.miretra.foundation.hiView;

/**
 * A metric measured on model nodes, known by its name; it is also the key of its value kept as an
 * attribute (equal to any attribute key of the same name).
 */
public class Metric extends AttributeKey {

	public Metric(String name) {
		super(name);
	}

	/** The key under which nodes keep this metric as an attribute. */
	public AttributeKey getKey() {
		// Builds a new plain AttributeKey with the same name on every call.
		return new AttributeKey(getName());
	}

	/** The node's value of this metric; with refresh a kept value is forgotten first. */
	public Metrics evaluate(ModelNode node, boolean refresh, boolean cache) {
		// Throws ClassCastException for a ModelNode that is not a HiViewObject.
		HiViewObject n = (HiViewObject) node;
		if (refresh) {
			n.resetMetric(this);
		}
		MetricValue v = n.getMetricValue(this);
		// A node without a value yields a Metrics holding null.
		return new Metrics(this, v != null ? v.getValue() : null);
	}
}
