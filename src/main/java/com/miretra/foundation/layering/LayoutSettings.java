/*
 * Lets layout code read its configuration without depending on where it comes from. Filters pairs
 * the primary and secondary filters of a levelized map, and getFilters may return null to mean the
 * items are taken unfiltered. createMapNode is the one factory method, building root or drill-down
 * layerings on demand.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.hiView.HiViewFilter;
import com.miretra.foundation.hiView.ViewOptions;

/**
 * Options for laying out cells built from a model: whether components are analysed, how items
 * are grouped, how names are read, and which filters pick the items of a levelized map.
 */
public interface LayoutSettings {

	/**
	 * The filters that pick the items laid out: the primary one at the top level of a map, the
	 * secondary one below it.
	 */
	public static class Filters {
		public final HiViewFilter primary;
		public final HiViewFilter secondary;

		/**
		 * Neither filter is checked, so either field may be null and readers must allow for that.
		 */
		public Filters(HiViewFilter primary, HiViewFilter secondary) {
			this.primary = primary;
			this.secondary = secondary;
		}
	}

	/**
	 * Whether strongly connected components are found and laid out together.
	 */
	boolean isComponentAnalysis();

	/**
	 * The policy by which items are put into groups.
	 */
	int getGroupingPolicy();

	/**
	 * How item names are read (their separator).
	 */
	LayeringEnvironment getNaming();

	/**
	 * The filters of a levelized map; null when the items are taken unfiltered.
	 */
	Filters getFilters();

	/**
	 * The settings of the model as a whole.
	 */
	LayoutSettings getModel();

	/**
	 * The options the views of the model are built with.
	 */
	ViewOptions getViewOptions();

	/**
	 * Makes the root layering of a levelized map, as the root (<code>root</code>) or a drill-down,
	 * loaded from the given <code>grid</code> element when it is not null.
	 */
	LayeringModel createMapNode(boolean root, org.jdom2.Element src);
}
