/*
 * Builds a window's view in a fixed order. The root's factory builds or reuses the view, the
 * transform's source metrics are taken of the unchanged tree, ViewFactory.restructure replays the
 * project's restructuring, and then the target metrics are taken. After that, every node is marked
 * or unmarked as excluded by the active exclusion patterns. Only then does the metrics builder
 * run, so it sees this build's marks. Any of transform, its two metric sets, settings and metrics
 * may be null, and the matching step is then skipped.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.metrics.Metric;
import com.miretra.foundation.metrics.MetricsBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;
import com.miretra.util.filter.NameFilter;
import com.miretra.util.filter.NamePattern;
import com.miretra.util.pattern.ParsedLine;

import java.util.stream.Collectors;

/**
 * Builds the view of a model for a window: reusing the previous view where the root's factory
 * can, replaying the project's actions, and taking the transform's metrics before and after.
 */
public final class HiViewFactory {

	private HiViewFactory() {
	}

	/** requester is the window asking for the view; the view does not refer back to it. */
	public static HiViewContext build(XbSettings model, HiViewContext previous, ViewRoot root, ModelSettings settings,
			Object requester, ModelTransform transform, MetricsBuilder metrics) {
		HiViewContext view = ViewFactory.build(model, previous, root);
		if (transform != null && transform.getSourceMetrics() != null)
			transform.getSourceMetrics().take(view.root);
		// A null settings passes a null system, which restructure returns unchanged.
		ViewFactory.restructure(view, root, settings != null ? settings.getRestructureSystem() : null);
		if (transform != null && transform.getTargetMetrics() != null)
			transform.getTargetMetrics().take(view.root);
		if (settings != null)
			excludeFromMetrics(view.root, new NameFilter(settings.getMetricsExclusions().stream().filter(ParsedLine::isActive)
					.map(line -> new NamePattern(line.getPattern(), ".")).collect(Collectors.toList())));
		if (metrics != null)
			metrics.build(view.root);
		return view;
	}

	/**
	 * Marks the node and those below it that an exclusion from metrics names (by the name or the
	 * rule an exclude of the node is written with), so that no metric measures them.
	 */
	private static void excludeFromMetrics(HiViewObject node, NameFilter exclusions) {
		// Each node is tried under three names: its qualified name with each flag value, and its
		// rule definition. A match on any one of them excludes it.
		String[] names = { node.getQualifiedName(false), node.getQualifiedName(true), node.getRuleDef(true) };
		// Nodes that match get Boolean.TRUE and the rest get null, so every build sets each node's
		// mark afresh.
		node.setProperty(Metric.EXCLUDED, exclusions.match(names) != null ? Boolean.TRUE : null);
		// Children are visited whether or not the parent matched, so each child's mark comes from
		// its own names.
		for (HiViewObject child : node.getChildren())
			excludeFromMetrics(child, exclusions);
	}
}
