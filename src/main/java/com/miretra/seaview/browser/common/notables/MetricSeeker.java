/*
 * Lists nodes accepted by a scope filter whose metric value exceeds a threshold, and can keep only
 * the first trim-at of them after sorting by the metric. refresh first resets the metric on every
 * in-scope node under the scope root, then defers to the superclass, so values are evaluated
 * afresh. Threshold, trim count and sort order come from configure, and getSummary reports "(top
 * N)" when the trim limit is reached.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.action.RestructureContext;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.Metrics;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelFactory;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiview.NodeFilter;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.common.columns.ItemTableModel;
import com.miretra.seaview.browser.common.table.MetricColumn;
import com.miretra.util.ListSorter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class MetricSeeker extends AbstractSeeker implements RestructureContext {

	private double threshold = 0;

	private int maxItems = 0;

	private final NodeFilter scopeFilter;

	private final Metric metric;

	private boolean ascending = false;

	private final String label;

	public MetricSeeker(NodeFilter scope, Metric metric,
			String label) {
		this.scopeFilter = scope;
		this.metric = metric;
		this.label = label;
	}

	/**
	 * Each attribute is read on its own: a missing attribute makes JDOM return null, the resulting
	 * exception is swallowed and the field keeps its default (threshold 0, no trimming, ascending
	 * false).
	 */
	@Override
	public void configure(Element def, ProjectBrowser browser2) {
		super.configure(def, browser2);

		// ------------------------------------------------------------------------
		// attributes...

		try {
			threshold = def.getAttribute("threshold").getDoubleValue();
		} catch (Exception ignore) {
		}

		try {
			maxItems = def.getAttribute("trim-at").getIntValue();
		} catch (Exception ignore) {
		}

		try {
			ascending = def.getAttributeValue("sort").equals("ascending");
		} catch (Exception ignore) {
		}
	}

	@Override
	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("--> SimpleMetricBasedSeeker");
		out.append("Metric: ").append(metric.getName()).append(", ");
		out.append("Scope: ").append(scopeFilter.toString()).append(", ");
		out.append("Threshold: ").append(threshold).append(", ");
		out.append("Max: ").append(maxItems).append(", ");
		out.append("Sort: ").append(ascending);

		return out.toString();
	}

	@Override
	protected void buildView(ItemTableModel view) {

		MetricColumn mc = new MetricColumn(metric, 1, ascending);
		if (label != null)
			mc.setTitle(label);
		else
			mc.setTitle(" ");

		view.addColumn(mc);

		// sort by the metric initially
		view.sortBy(true, 1);

	}

	@Override
	public String getSummary() {

		// A row count equal to maxItems is taken as a trimmed list, so with maxItems 5 and five
		// rows this returns "(top 5)" even if exactly five nodes matched.
		if (maxItems > 0 && maxItems == createView().getRowCount()) {

			StringBuffer out = new StringBuffer();
			out.append("(top ");
			out.append(NumberFormat.getInstance().format(maxItems));
			out.append(')');
			return out.toString();

		} else
			return super.getSummary();
	}

	public Metric getModel() {
		return metric;
	}

	@Override
	public void refresh() {

		// reset the metric on all nodes in scope first
		if (scope != null && scope.root != null)
			applyMetric(scope.root);

		super.refresh();
	}

	@Override
	protected List collectMatches(ModelContext md) {

		List res = new ArrayList();
		Counter counter = new Counter();

		collectMetricMatches(md.root, res, counter);

		// null marks that no node was in scope at all, unlike an empty list, where in-scope nodes
		// exist but all missed the threshold.
		if (counter.count == 0) {
			return null;
		}

		if (maxItems > 0) {

			ListSorter sorter = new ListSorter(
					new ModelFactory.MetricComparator(metric));
			sorter.setAscending(ascending);

			res = sorter.sort(res);

			// The list is sorted in the order set by the sort attribute and then cut from the end:
			// with maxItems 3 and five matches, index 3 is removed twice, leaving the first three.
			while (res.size() > maxItems)
				res.remove(maxItems);
		}

		return res;
	}

	/**
	 * Counts every in-scope node whether or not it passes the threshold, and still descends below
	 * nodes that are outside the scope.
	 */
	private void collectMetricMatches(ModelNode parent, List res, Counter ctr) {

		if (inScope(parent)) {
			ctr.count++;

			if (shouldApply(parent, true, false)) {
				res.add(parent);
			}
		}

		NodeIterator ni = parent.childIterator();
		while (ni.hasNext())
			collectMetricMatches(ni.next(), res, ctr);
	}

	public boolean inScope(ModelNode node) {
		if (scopeFilter.accept(node)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the node is in scope and its metric value exceeds the
	 * threshold.
	 */
	public boolean shouldApply(ModelNode node, boolean cache, boolean prepare) {
		if (scopeFilter.accept(node)) {

			if (prepare)
				node.resetMetric(metric);

			// With the default threshold 0, a node whose value is 0 or null is rejected; prepare
			// resets the metric before evaluation, and cache is passed on to evaluate.
			Metrics ms = metric.evaluate(node, true, cache);
			if (ms != null && ms.getValue() != null
					&& ms.getValue().doubleValue() > threshold)
				return true;
		}

		return false;
	}

	private void applyMetric(ModelNode n) {
		if (scopeFilter.accept(n)) {
			n.resetMetric(metric);
		}

		NodeIterator kids = n.childIterator();
		while (kids.hasNext()) {
			applyMetric(kids.next());
		}
	}

	private class Counter {
		int count;
	}
}
