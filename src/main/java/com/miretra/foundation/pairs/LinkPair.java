/*
 * Resolves the link's source and target cells to model nodes on every call and builds a new deep
 * ObjectPair for them, so each call gathers the dependencies afresh.
 */
package com.miretra.foundation.pairs;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.layering.runtime.LockableLink;

/**
 * The pair behind a dependency link of a layering diagram: the model nodes of its two cells.
 */
public class LinkPair {

	private final LockableLink link;

	public LinkPair(LockableLink link) {
		this.link = link;
	}

	/**
	 * The pair of the nodes of the link's source and target cells, with the dependencies between
	 * their entities.
	 */
	public PairBase toPair() {
		return new ObjectPair(HiViewResolver.resolve(this.link.getSourceCell()),
				HiViewResolver.resolve(this.link.getTargetCell()), true);
	}
}
