/*
 * Walks the view tree from the root, keeping each node that the scope matches and for which
 * MetricsEvaluator gives a value, and returns them highest value first. buildColumns lets the item
 * column expand and adds a value column that calls the same valueOf, so the list order and the
 * number shown agree. A subclass that overrides valueOf changes both at once.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.metrics.MetricsEvaluator;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.ValueColumn;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the items of a scope that have a value of a metric, highest value first, and shows the
 * value in a column of its own (headed by the given column name, or the metric's name).
 */
public class MetricNotablesSeeker extends BaseNotablesSeeker {

	protected final Scope scope;
	protected final Metric metric;
	protected final String columnName;

	public MetricNotablesSeeker(Scope scope, Metric metric, String columnName) {
		this.scope = scope;
		this.metric = metric;
		this.columnName = columnName;
		this.name = metric.getName();
	}

	@Override
	protected List<?> seek2(HiViewContext view) {
		List<HiViewObject> found = new ArrayList<HiViewObject>();
		collect(view.root, found);
		// Only nodes with a non-null value reach the list, so the comparator never unboxes null.
		// Ties keep their walk order, since List.sort is stable.
		found.sort((a, b) -> Double.compare(valueOf(b).doubleValue(), valueOf(a).doubleValue()));
		return found;
	}

	private void collect(HiViewObject node, List<HiViewObject> found) {
		// Scope and value are tested for each node on its own, while the recursion covers all
		// children, so matches under non-matching parents are kept.
		if (scope.matches(node) && valueOf(node) != null)
			found.add(node);
		for (HiViewObject child : node.getChildren())
			collect(child, found);
	}

	/** The item's value of the metric, or null when it has none. */
	protected Number valueOf(HiViewObject node) {
		return MetricsEvaluator.valueOf(metric, node);
	}

	@Override
	protected void buildColumns(ColumnSet t) {
		t.setExpandingColumn(t.getColumn(0));
		t.addColumn(new MetricValueColumn());
	}

	/** The item's value of the metric, sorted highest first. */
	private class MetricValueColumn extends ValueColumn {

		MetricValueColumn() {
			// A null column name falls back to the metric's name.
			setHeader(columnName != null ? columnName : metric.getName());
			setValueClass(Number.class);
			setPreferredWidth(70);
			setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance()));
			getSorter().setAscending(false);
		}

		@Override
		public Object nodeValue(HiViewObject node) {
			return valueOf(node);
		}
	}
}
