/*
 * Visits only the dependencies in the tag set and tags the node at the chosen end of each; items,
 * links and pairs in the set change nothing.
 */
package com.miretra.seaview.tagging.operations;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;

/**
 * Tags (or untags) the items at one end of the selected dependencies: end 0 the items they go
 * from, end 1 the items they go to.
 */
public class EdgeEndTagger extends SpecBasedTagger {

	/**
	 * Passed unchanged to Edge.getNode; this class does not check that it is 0 or 1.
	 */
	private final byte end;

	public EdgeEndTagger(byte end) {
		this.end = end;
	}

	@Override
	public void visitObject(HiViewObject item) {
		// only the ends of dependencies are tagged
	}

	@Override
	public void visitEdge(Edge edge) {
		// For an edge from A to B, end 0 tags A and end 1 tags B.
		tagEdge(edge.getNode(end));
	}

	@Override
	public void visitLink(HiViewLink link) {
		// only the ends of dependencies are tagged
	}

	@Override
	public void visitPair(PairBase pair) {
		// only the ends of dependencies are tagged
	}
}
