/*
 * Holds model nodes as a list selection and gives back the first of them on request.
 */
package com.miretra.seaview.selection;

import com.miretra.foundation.hiView.HiNode;

import java.util.Collection;

/**
 * A selection of model nodes, in selection order.
 */
public class NodeSelection extends SelectionList {

	private static final long serialVersionUID = 1L;

	public NodeSelection(Collection<? extends HiNode> nodes) {
		super(nodes);
	}

	/** The first selected node, or null when none is selected. */
	public HiNode getFirstNode() {
		// Scans in list order and skips anything that is not a HiNode, since objects of other
		// kinds can be added to the list later.
		for (Object o : this) {
			if (o instanceof HiNode) {
				return (HiNode) o;
			}
		}
		return null;
	}
}
