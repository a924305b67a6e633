/*
 * Pairs a built view context with optional display settings; root lookup, search by id and node
 * listing are passed straight to the context.
 */
package com.miretra.foundation.hiView;

import java.util.Collection;

/**
 * A view as a search or a view handler sees it: the view, and the settings it is shown with.
 */
public class Viewpoint {

	/** The view searched. */
	public final HiViewContext hierarchy;

	/** The settings the view is shown with (a RuntimeSettings when a layering runtime set them), or null. */
	public Object configuration;

	/**
	 * The context must be non-null, since getRoot, findById and getNodes all call it directly.
	 */
	public Viewpoint(HiViewContext hierarchy) {
		this.hierarchy = hierarchy;
	}

	public HiViewObject getRoot() {
		return hierarchy.getRoot();
	}

	/** The node of the given id (see {@link View#findById(long, boolean)}), or null. */
	public HiViewObject findById(long id, boolean allowShortcut) {
		return hierarchy.findById(id, allowShortcut);
	}

	/** The nodes of the view. */
	public Collection<HiViewObject> getNodes() {
		return hierarchy.getNodes();
	}
}
