/*
 * Adapts seekers written against an ItemTableModel to the BaseNotablesSeeker contract: seek2
 * forwards to collectMatches. buildColumns lets the subclass lay out a scratch ItemTableModel,
 * then copies back onto the real ColumnSet only the columns the subclass added and its sort
 * column.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.ItemTableModel;

import java.util.List;

/**
 * Base of the seekers that walk the model for the nodes they report ({@link #collectMatches}) and
 * lay out their extra columns on an item table ({@link #buildView}), behind the item column. Runs
 * as a {@link BaseNotablesSeeker}: the columns and the sort it sets go to the seeker's table.
 */
public abstract class AbstractSeeker extends BaseNotablesSeeker {

	/**
	 * Adds the seeker's columns and its initial sort. The view already holds the item column, at
	 * index 0.
	 */
	protected abstract void buildView(ItemTableModel view);

	/** The nodes of the model this seeker reports. */
	protected abstract List collectMatches(ModelContext md);

	/** Whether a node is of the kind the seeker looks at; every node, unless a subclass narrows it. */
	protected boolean matches(ModelNode n) {
		return true;
	}

	/** Whether a child of the node matches, so a walk can skip a branch with nothing to report. */
	protected boolean hasMatchingChild(ModelNode parent) {
		// Looks at direct children only, not at deeper descendants.
		NodeIterator ni = parent.childIterator();
		while (ni.hasNext()) {
			if (matches(ni.next()))
				return true;
		}
		return false;
	}

	@Override
	protected List<?> seek2(HiViewContext view) {
		// The HiViewContext is passed on as the ModelContext that collectMatches takes.
		return collectMatches(view);
	}

	@Override
	protected void buildColumns(ColumnSet t) {
		ItemTableModel view = new ItemTableModel();
		// The existing columns are copied first so that buildView sees the same indices as the
		// final table. For example, with one column present, buildView's additions start at index
		// 1, and only those are copied back.
		int present = t.getColumnCount();
		for (int i = 0; i < present; i++)
			view.addColumn(t.getColumnSpec(i));

		buildView(view);

		for (int i = present; i < view.getColumnCount(); i++)
			t.addColumn(view.getColumnSpec(i));
		// The sort direction lives in the column's sorter, which both tables share.
		if (view.getSortColumn() >= 0)
			t.setSortOrder(true, view.getSortColumn());
	}
}
