/*
 * Holds two view nodes and builds a new ObjectPair between them on each call to getPairBase.
 * Nothing is cached, and the ends are passed on without a null check.
 */
package com.miretra.foundation.collector;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.pairs.ObjectPair;

/**
 * Two model nodes met by a report collector, with the code-level dependencies between them.
 */
public class CollectorPair {

	private final HiViewObject from;
	private final HiViewObject to;

	public CollectorPair(HiViewObject from, HiViewObject to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * The dependencies from the entities below the first node to those below the second.
	 */
	public PairBase getPairBase() {
		// The third argument is true here, as it is in Breakout.load.
		return new ObjectPair(this.from, this.to, true);
	}
}
