/*
 * Lists the topmost nodes under the model root whose flag value equals 1, with no extra columns.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.seaview.browser.common.columns.ItemTableModel;

import java.util.ArrayList;
import java.util.List;

public class FlaggedItemsSeeker extends AbstractSeeker {

	private final int flag;

	public FlaggedItemsSeeker(int flag, String title,
			String tooltip) {
		this.flag = flag;
		this.name = title;
		this.description = tooltip;

	}

	@Override
	protected void buildView(ItemTableModel view) {

	}

	@Override
	protected List collectMatches(ModelContext md) {

		ArrayList out = new ArrayList();

		collectFlagged(md.root, out);

		return out;
	}

	/**
	 * Once a node is flagged its subtree is skipped, so a flagged node under a flagged parent is
	 * never listed; only unflagged nodes are descended.
	 */
	private void collectFlagged(ModelNode parent, List out) {

		if (parent.getFlag(flag) == 1)
			out.add(parent);
		else {
			NodeIterator ni = parent.childIterator();
			while (ni.hasNext())
				collectFlagged(ni.next(), out);
		}
	}

}
