/*
 * Tags each model item of the tag set, with its links, through tagNodeAndLinks; dependencies,
 * links and pairs in the set change nothing.
 */
package com.miretra.seaview.tagging.operations;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;

/**
 * Tags (or untags) the selected items; selected dependencies are left as they are.
 */
public class NodeTagger extends SpecBasedTagger {

	@Override
	public void visitObject(HiViewObject item) {
		// Items excluded by excludeObject never get here, and ObjectTagger excludes none.
		tagNodeAndLinks(item);
	}

	@Override
	public void visitEdge(Edge edge) {
		// only items are tagged
	}

	@Override
	public void visitLink(HiViewLink link) {
		// only items are tagged
	}

	@Override
	public void visitPair(PairBase pair) {
		// only items are tagged
	}
}
