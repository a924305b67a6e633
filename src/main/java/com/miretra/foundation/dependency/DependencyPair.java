/*
 * Fills two lists, one per end, with the view nodes that take part in a dependency crossing from
 * one end to the other. When from is set, it follows the out-edges of from's entities; when only
 * to is set, it follows the in-edges of to's entities. Either way the search starts from the given
 * side. The lists are filled once, in the constructor, and keep first-seen order without
 * duplicates.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The dependencies between two nodes of a view and the nodes on each side that take part.
 */
public class DependencyPair {

	private final HiViewObject[] ends;
	private final List<HiViewObject>[] linked;

	/**
	 * The dependencies between the entities at and below two nodes; a null end stands for
	 * anything outside the other end. With direct set, each linked node is the entity itself,
	 * else the child of the view root it lies under.
	 */
	@SuppressWarnings("unchecked")
	public DependencyPair(HiViewObject from, HiViewObject to, boolean direct) {
		this.ends = new HiViewObject[] { from, to };
		this.linked = new List[] { new ArrayList<HiViewObject>(), new ArrayList<HiViewObject>() };
		HiViewObject basis = from != null ? from : to;
		// When both ends are null, or the basis has no view, both lists stay empty.
		if (basis == null || basis.getContext() == null) {
			return;
		}
		HiViewContext view = basis.getContext();
		for (EntityNode e : basis.getEntities()) {
			NodeKey key = e.getNodeKey();
			if (key == null) {
				continue;
			}
			// dir is 0 (out-edges) when from is given and 1 (in-edges) otherwise; each edge's far
			// end is read with 1 - dir.
			byte dir = (byte) (from != null ? 0 : 1);
			for (Edge edge : key.edgeList(dir)) {
				HiViewObject other = view.find(edge.getEndKey((byte) (1 - dir)));
				HiViewObject far = from != null ? to : from;
				// Skips any edge whose far end is not in the view, lies within the basis itself,
				// or lies outside a far node that was given.
				if (other == null || other.isWithin(basis) || (far != null && !other.isWithin(far))) {
					continue;
				}
				HiViewObject near = direct ? e : top(e);
				HiViewObject remote = direct ? other : top(other);
				// Each side is stored at its own index whichever end is the basis: from's side at
				// 0 and to's side at 1.
				add(from != null ? 0 : 1, near);
				add(from != null ? 1 : 0, remote);
			}
		}
	}

	private static HiViewObject top(HiViewObject n) {
		// Climbs to the ancestor whose parent is the root. A node directly under the root, or the
		// root itself, is returned as it is.
		while (n.getParent() != null && !n.getParent().isRoot()) {
			n = n.getParent();
		}
		return n;
	}

	private void add(int end, HiViewObject n) {
		// contains is a linear scan, so each add costs time in proportion to the list's length.
		if (!linked[end].contains(n)) {
			linked[end].add(n);
		}
	}

	/** The node given for the end (0 the source side), or null for "anything". */
	public HiViewObject getEndpoint(byte end) {
		return ends[end];
	}

	/** The nodes on the end's side that take part in a dependency between the ends. */
	public Iterable<HiViewObject> getLinked(byte end) {
		return linked[end];
	}
}
