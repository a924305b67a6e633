/*
 * Tags each edge of the tag set itself, not its ends; all other kinds are ignored, so a set
 * holding only items changes nothing.
 */
package com.miretra.seaview.tagging.operations;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;

/**
 * Tags (or untags) the selected dependencies; selected items are left as they are.
 */
public class EdgeTagger extends SpecBasedTagger {

	@Override
	public void visitObject(HiViewObject item) {
		// only dependencies are tagged
	}

	@Override
	public void visitEdge(Edge edge) {
		// Uses tagObject on the edge, the same call ClearTagger makes for each edge of the model.
		tagObject(edge);
	}

	@Override
	public void visitLink(HiViewLink link) {
		// only dependencies are tagged
	}

	@Override
	public void visitPair(PairBase pair) {
		// only dependencies are tagged
	}
}
