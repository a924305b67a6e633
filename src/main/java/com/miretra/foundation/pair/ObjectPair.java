/*
 * Holds two nodes and builds the deep dependency pair between them only on the first request, then
 * keeps giving back that same pair.
 */
package com.miretra.foundation.pair;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;

/**
 * Two model nodes and the code-level dependencies from the entities below the first to those
 * below the second.
 */
public class ObjectPair {

	private final HiViewObject from;
	private final HiViewObject to;
	private PairBase pair;

	public ObjectPair(HiViewObject from, HiViewObject to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * The pair with the edges between the entities; gathered on the first call.
	 */
	public PairBase getPair() {
		if (this.pair == null) {
			// Deep is always true here, so entities anywhere below each node count.
			this.pair = new com.miretra.foundation.pairs.ObjectPair(this.from, this.to, true);
		}
		return this.pair;
	}
}
