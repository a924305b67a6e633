/*
 * Tags everything the user picked: each model item with its links, and each edge by itself. Links
 * and pairs reach no tagging call of their own.
 */
package com.miretra.seaview.tagging.operations;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;

/**
 * Tags (or untags) the selected objects: items with their links, and dependencies.
 */
public class SelectionTagger extends SpecBasedTagger {

	/** A tagger whose mark is set later (see {@link #setActive(boolean)}). */
	public SelectionTagger() {
	}

	/** @param mark true to tag the selection, false to untag it */
	public SelectionTagger(boolean mark) {
		setActive(mark);
	}

	@Override
	public void visitObject(HiViewObject item) {
		// Same call as NodeTagger, so the two taggers agree on items and differ only in that edges
		// are tagged here.
		tagNodeAndLinks(item);
	}

	@Override
	public void visitEdge(Edge edge) {
		tagObject(edge);
	}

	@Override
	public void visitLink(HiViewLink link) {
		// a link is tagged through its items
	}

	@Override
	public void visitPair(PairBase pair) {
		// a pair is tagged through its items
	}
}
