/*
 * Receives one call per object from TagUtils.apply, chosen by the object's kind, and decides
 * through excludeObject which model items to skip. Implementations see objects in the collection's
 * order.
 */
package com.miretra.seaview.tagging;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.notation.Notation;

/**
 * Visited by {@link TagUtils#apply} with each object of a tag spec or tag set, by its kind;
 * items it excludes are not visited.
 */
public interface Taggable {

	/**
	 * Called for a model item, or for the node TagUtils resolved from a holder, and only after
	 * excludeObject returned false for it.
	 */
	void visitObject(HiViewObject item);

	void visitEdge(Edge edge);

	void visitLink(HiViewLink link);

	void visitPair(PairBase pair);

	void visitCell(LayoutCell cell);

	void visitLockableLink(LockableLink link);

	void visitGraph(CollabGraph graph);

	void visitItem(Notation item);

	/** An object of none of the other kinds. */
	void visitOther(Object o);

	/** Whether the item is left out of the visit. */
	boolean excludeObject(HiViewObject candidate);

}
