/*
 * Acts as a count-type range whose value for a view node is the node's XS, summed from the
 * excesses its categories report. Categories are added in order and consulted on every getMetrics
 * call. A category that returns null for a node is skipped, and when every category does, the node
 * gets no metrics at all. The name, description and free-form attribute map are plain settable
 * properties; the source is fixed at construction.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.dependency.DependencyMetrics;
import com.miretra.foundation.dependency.Range;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.model.RangeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A range made of categories: the total of a node is the sum of its excesses over the thresholds
 * of the categories that cover it (its XS).
 */
public class MetricSystem implements Range {

	private final List<MetricCategory> categories = new ArrayList<MetricCategory>();
	private final Map<Object, Object> attributes = new HashMap<Object, Object>();
	private final Object source;
	private String name;
	private String description;

	public MetricSystem(Object source, String name) {
		this.source = source;
		this.name = name;
	}

	public void addCategory(MetricCategory category) {
		this.categories.add(category);
	}

	public int getCategoryCount() {
		return this.categories.size();
	}

	public MetricCategory getCategory(int index) {
		return this.categories.get(index);
	}

	@Override
	public Object getSource() {
		return this.source;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public RangeType getType() {
		return RangeType.COUNT;
	}

	@Override
	public Object getAttribute(Object key) {
		return this.attributes.get(key);
	}

	@Override
	public void setAttribute(Object key, Object value) {
		this.attributes.put(key, value);
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * The XS of the node, or null when no category covers it.
	 */
	@Override
	public DependencyMetrics getMetrics(ViewNode node, boolean first, boolean second) {
		// Three categories reporting 2.5, 4 and null give a total of 6.5. A category reporting 0
		// still counts as covering the node, so the result is then a Total of 0.0 rather than
		// null.
		double total = 0;
		boolean any = false;
		for (MetricCategory c : this.categories) {
			Number x = c.excess(node);
			if (x != null) {
				total += x.doubleValue();
				any = true;
			}
		}
		return any ? new Total(this, node, Double.valueOf(total)) : null;
	}

	/**
	 * The XS of one node.
	 */
	static final class Total implements DependencyMetrics {
		private final Range bounds;
		private final ViewNode node;
		/**
		 * Slot 0 holds the total, and the other nine slots are filled only through setValueAt.
		 * getValueAt returns DEFAULT_VALUE for an unset slot or for an index outside 0 to 9.
		 */
		private final Number[] values = new Number[10];

		Total(Range bounds, ViewNode node, Number total) {
			this.bounds = bounds;
			this.node = node;
			this.values[0] = total;
		}

		@Override
		public Range getBounds() {
			return this.bounds;
		}

		@Override
		public Number getTotal() {
			return this.values[0];
		}

		@Override
		public Number getValueAt(int scope) {
			Number v = scope >= 0 && scope < this.values.length ? this.values[scope] : null;
			return v != null ? v : DEFAULT_VALUE;
		}

		@Override
		public void setValueAt(int scope, Number value) {
			this.values[scope] = value;
		}

		@Override
		public ViewNode getNode() {
			return this.node;
		}
	}
}
