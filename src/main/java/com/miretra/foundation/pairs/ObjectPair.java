/*
 * Gathers its edges once, in the constructor: every edge Dependency.visitEdges finds between the
 * two ends is added with end byte 0, and complete() then closes the pair. The node and label
 * lookups read end 0 as the from side and any other end as the to side.
 */
package com.miretra.foundation.pairs;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;

/**
 * A pair of two model nodes with the code-level dependencies from the entities of the first to
 * those of the second (below them, when deep). Either end may be left open (null): the pair then
 * holds everything the other end uses, or everything that uses it.
 */
public class ObjectPair extends PairBase {

	private final HiViewObject from;
	private final HiViewObject to;

	public ObjectPair(HiViewObject from, HiViewObject to, boolean deep) {
		super(false);
		this.from = from;
		this.to = to;
		Dependency.visitEdges(from, to, deep, (edge, source, target) -> addEdge(edge, source, target, (byte) 0));
		complete();
	}

	@Override
	public HiViewObject[] nodesFor(byte end) {
		HiViewObject n = end == 0 ? this.from : this.to;
		// An open end gives no nodes and the label *.
		return n == null ? new HiViewObject[0] : new HiViewObject[] { n };
	}

	@Override
	public String label(byte end) {
		HiViewObject n = end == 0 ? this.from : this.to;
		return n == null ? "*" : n.getName(true);
	}
}
