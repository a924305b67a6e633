/*
 * Builds a HiSelection for a single node, using a private SelectionList subclass that also
 * implements HiSelection.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.selection.SelectionList;

/**
 * Makes the selections the composition views report.
 */
public final class SelectionFactory {

	private SelectionFactory() {
	}

	/** The selection of the one node; an empty selection when the node is null. */
	public static HiSelection forNode(ModelNode node) {
		NodeHiSelection selection = new NodeHiSelection();
		// A null node gives a selection with no items rather than a null result.
		if (node != null) {
			selection.add(node);
		}
		return selection;
	}

	private static final class NodeHiSelection extends SelectionList implements HiSelection {

		private static final long serialVersionUID = 1L;
	}
}
