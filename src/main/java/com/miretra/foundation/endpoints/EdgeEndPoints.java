/*
 * Wraps two model nodes in an ObjectPair when constructed, passing from before to, and on request
 * hands out that pair's PairBase.
 */
package com.miretra.foundation.endpoints;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.pair.ObjectPair;

/**
 * The end points of an edge between two model nodes, with the code-level dependencies it stands
 * for.
 */
public class EdgeEndPoints {

	private final ObjectPair pair;

	public EdgeEndPoints(HiViewObject from, HiViewObject to) {
		this.pair = new ObjectPair(from, to);
	}

	/**
	 * The pair of the end points with the edges between their entities.
	 */
	public PairBase getPair() {
		return this.pair.getPair();
	}
}
