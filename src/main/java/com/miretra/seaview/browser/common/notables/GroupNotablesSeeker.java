/*
 * Walks the whole view tree from the root and keeps every node for which some registered delegate
 * returns a value, in descending order of that value. A value column beside the item column shows
 * the same number. Delegates are asked in the order they were added, and the first non-null value
 * wins, both for inclusion and for the number shown. With no delegates nothing is found.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.delegates.MetricDelegate;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.ValueColumn;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds, for one metric, the items that go over the threshold of any of its delegates (one per
 * scope, each with its own threshold), highest value first. An item found by several delegates is
 * listed once.
 */
public class GroupNotablesSeeker extends BaseNotablesSeeker {

	private final Metric metric;
	private final List<MetricDelegate> delegates = new ArrayList<MetricDelegate>();

	public GroupNotablesSeeker(Metric metric) {
		this.metric = metric;
		this.name = metric.getName();
	}

	public void addDelegate(MetricDelegate delegate) {
		delegates.add(delegate);
	}

	@Override
	protected List<?> seek2(HiViewContext view) {
		List<HiViewObject> found = new ArrayList<HiViewObject>();
		collect(view.root, found);
		// valueOf is recomputed on every comparison. It is non-null for every collected node, so
		// doubleValue never meets a null; for example, values 3, 7, 5 come out as 7, 5, 3.
		found.sort((a, b) -> Double.compare(valueOf(b).doubleValue(), valueOf(a).doubleValue()));
		return found;
	}

	private void collect(HiViewObject node, List<HiViewObject> found) {
		if (valueOf(node) != null)
			found.add(node);
		// Children are visited whether or not their parent was listed, so a node under an unlisted
		// parent can still be found.
		for (HiViewObject child : node.getChildren())
			collect(child, found);
	}

	/** The item's value from the first delegate whose threshold it goes over, else null. */
	private Number valueOf(HiViewObject node) {
		for (MetricDelegate d : delegates) {
			Number v = d.compute(node);
			if (v != null)
				return v;
		}
		return null;
	}

	@Override
	protected void buildColumns(ColumnSet t) {
		// The item column at index 0 takes the width the others leave.
		t.setExpandingColumn(t.getColumn(0));
		t.addColumn(new ValueColumn() {
			{
				setHeader(metric.getName());
				setValueClass(Number.class);
				setPreferredWidth(70);
				setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance()));
				// The column's sorter starts descending, matching the order seek2 returns.
				getSorter().setAscending(false);
			}

			@Override
			public Object nodeValue(HiViewObject node) {
				return valueOf(node);
			}
		});
	}
}
