/*
 * Supplies do-nothing visits for every kind that is not tagged, leaving visitObject, visitEdge,
 * visitLink and visitPair to subclasses. Because excludeObject always answers false,
 * TagUtils.apply visits every model item it meets, including nodes it resolves from other holders.
 */
package com.miretra.seaview.tagging;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.notation.Notation;

/**
 * A tagger that finds what to tag by visiting the objects of its tag set (see
 * {@link TagUtils#apply}): it tags from model items, edges, links and pairs, which subclasses
 * visit; diagram cells and links, graphs, notations and other objects give it nothing to tag, and
 * no item is left out.
 */
public abstract class ObjectTagger extends Tagger implements Taggable {

	@Override
	public void visitCell(LayoutCell cell) {
		// diagram cells give nothing to tag
	}

	@Override
	public void visitLockableLink(LockableLink link) {
		// diagram links give nothing to tag
	}

	@Override
	public void visitGraph(CollabGraph graph) {
		// a graph as a whole gives nothing to tag
	}

	@Override
	public void visitItem(Notation item) {
		// notations give nothing to tag
	}

	@Override
	public void visitOther(Object o) {
		// other objects give nothing to tag
	}

	/**
	 * A subclass skips items by returning true here; TagUtils asks before each visitObject call.
	 */
	@Override
	public boolean excludeObject(HiViewObject candidate) {
		return false;
	}
}
