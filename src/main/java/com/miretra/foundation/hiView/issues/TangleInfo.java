/*
 * Immutable holder of a tangle's enclosing scope, its nodes and their distinct parents; the lists
 * are stored as given, so later changes to them show through.
 */
package com.miretra.foundation.hiView.issues;

import com.miretra.foundation.hiView.HiViewObject;
import java.util.List;

/**
 * A tangle found in a view: the nodes, their parents and the node holding them.
 */
public class TangleInfo {

	/** The closest node that holds the whole tangle. */
	public final HiViewObject scope;

	/** The nodes of the tangle. */
	public final List<HiViewObject> items;

	/** The distinct parents of the tangled nodes. */
	public final List<HiViewObject> containers;

	public TangleInfo(HiViewObject scope, List<HiViewObject> items, List<HiViewObject> containers) {
		this.scope = scope;
		this.items = items;
		this.containers = containers;
	}
}
