/*
 * Intersects the edges of two pairs. It keeps the first pair's edges that the second pair also
 * holds, in the first pair's order and with the first pair's endpoints, then completes the pair.
 * For each end, names and labels come from whichever pair names nodes there.
 */
package com.miretra.foundation.hiView.composite;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The dependencies two pairs have in common: e.g. of everything one item uses and of everything
 * that uses another, those from the first to the second. Each side is the side one of the two
 * pairs names (the first pair's, when both name one).
 */
public class CompositePair extends PairBase {

	private final PairBase first;

	private final PairBase second;

	public CompositePair(PairBase first, PairBase second) {
		super(false);
		this.first = first;
		this.second = second;
		// A HashSet makes each membership test constant-time; matching relies on Edge's equals and
		// hashCode.
		Set<Edge> common = new HashSet<Edge>(second.getEdges());
		List<Edge> edges = first.getEdges();
		List<HiViewObject[]> elements = first.getElements();
		// edges and elements are parallel lists, so index i gives an edge together with its two
		// endpoints.
		for (int i = 0; i < edges.size(); i++) {
			if (common.contains(edges.get(i)))
				addEdge(edges.get(i), elements.get(i)[0], elements.get(i)[1], (byte) 0);
		}
		// complete runs only after every common edge has been added.
		complete();
	}

	private PairBase naming(byte end) {
		// If the first pair names nodes on this end, or the second names none, the first is used;
		// only when the first has none and the second has some does the second supply them.
		return first.nodesFor(end).length > 0 || second.nodesFor(end).length == 0 ? first : second;
	}

	@Override
	public HiViewObject[] nodesFor(byte end) {
		return naming(end).nodesFor(end);
	}

	@Override
	public String label(byte end) {
		return naming(end).label(end);
	}
}
