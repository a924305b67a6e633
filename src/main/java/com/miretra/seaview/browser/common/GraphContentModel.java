/*
 * Turns graph items into the names the explorer columns show, and maps the ends of dependency
 * edges back to items of the region's current view. Naming follows two flags fixed at construction
 * and an origin that can change, so names relative to the origin appear only after setOrigin has
 * been called.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.RegionalController;

/**
 * How the columns of a graph explorer name the items they show: relative to the item the explorer
 * started from (its origin) when the explorer is flat, else by their full names.
 */
public class GraphContentModel {

	private final RegionalController region;

	private final boolean flat;

	private final boolean shortNames;

	private ModelNode origin;

	/**
	 * @param flat whether the items within the origin are named relative to it
	 * @param shortNames whether every item is named by its own name only
	 */
	public GraphContentModel(RegionalController region, boolean flat, boolean shortNames) {
		this.region = region;
		this.flat = flat;
		this.shortNames = shortNames;
	}

	/** The item the explorer started from (null for none). */
	public void setOrigin(ModelNode origin) {
		this.origin = origin;
	}

	public ModelNode getOrigin() {
		return origin;
	}

	/** The name of the item as the explorer shows it. */
	public String nameOf(HiViewObject item) {
		if (item == null)
			return null;
		// shortNames takes precedence over flat: neither the origin nor qualification applies
		// then.
		if (shortNames)
			return item.getName(false);
		String name = item.getQualifiedName(false);
		// Only items inside the origin are shortened; the origin itself and items outside it keep
		// their full names.
		if (flat && origin instanceof HiViewObject && item != origin && item.isWithin((HiViewObject) origin)) {
			String prefix = ((HiViewObject) origin).getQualifiedName(false) + ".";
			// Example: origin "a.b" gives the prefix "a.b.", so "a.b.c.D" shows as "c.D"; a name
			// that does not start with the prefix keeps its full form.
			if (name.startsWith(prefix))
				return name.substring(prefix.length());
		}
		return name;
	}

	/** The item of the region's view at one end (0: from, 1: to) of a dependency, or null. */
	public HiViewObject endOf(Edge edge, byte end) {
		HiViewContext view = region.getHiView();
		// A region with no view gives null instead of an exception.
		return view == null ? null : view.findObject(edge.getEnd(end), false);
	}
}
