/*
 * Holds a copy of the selected nodes: later changes to the list passed in don't show here, but
 * getNodes hands out the live internal list.
 */
package com.miretra.foundation.hiView;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes selected in a view.
 */
public class ViewSelection {

	private final List<HiViewObject> nodes = new ArrayList<HiViewObject>();

	public ViewSelection(List<? extends HiViewObject> nodes) {
		this.nodes.addAll(nodes);
	}

	public List<HiViewObject> getNodes() {
		return nodes;
	}
}
