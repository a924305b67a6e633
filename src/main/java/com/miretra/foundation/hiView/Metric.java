package com.miretra.foundation.hiView;

/**
 * A metric measured on model nodes, known by its name.
 */
public class Metric {

	private final String name;

	public Metric(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The key under which nodes keep this metric as an attribute. */
	public AttributeKey getKey() {
		return new AttributeKey(name);
	}

	/** The node's value of this metric; with refresh a kept value is forgotten first. */
	public Metrics evaluate(ModelNode node, boolean refresh, boolean cache) {
		HiViewObject n = (HiViewObject) node;
		if (refresh) {
			n.resetMetric(this);
		}
		MetricValue v = n.getMetricValue(this);
		return new Metrics(this, v != null ? v.getValue() : null);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Metric && ((Metric) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
