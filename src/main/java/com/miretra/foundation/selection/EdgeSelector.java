/*
 * Runs edgesBetween once when built and keeps the two node lists, so every later select answers
 * from that same result.
 */
package com.miretra.foundation.selection;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the model nodes at one end of the dependencies from a node (or anything, when null) to
 * another (or anything, when null), found on the code entities.
 */
public class EdgeSelector {

	private final List<HiViewObject> sources = new ArrayList<HiViewObject>();
	private final List<HiViewObject> targets = new ArrayList<HiViewObject>();

	public EdgeSelector(HiViewObject from, HiViewObject to, boolean deep) {
		Dependency.edgesBetween(from, to, deep, this.sources, this.targets);
	}

	/**
	 * The nodes on the given side of the dependencies: 0 the users, 1 the used.
	 */
	public List<HiViewObject> select(byte side) {
		// Returns a new list on every call so callers may modify it; any side other than 0 yields
		// the used nodes.
		return new ArrayList<HiViewObject>(side == 0 ? this.sources : this.targets);
	}
}
