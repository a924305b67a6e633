package com.miretra.seaview.tagging;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.selection.EdgeSelector;
import com.miretra.seaview.tagging.TagUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Tagger that expands a starting set of links/objects in a graph, acording to
 * a particular direction, with or without transitivity.
 * 
 */
public class ClosureTagger extends ObjectTagger {
	public final byte direction;

	public final boolean transitive;

	public final boolean applyTags;

	private Set visited;

	private boolean pendingStart;

	public ClosureTagger(byte direction, boolean transitive) {
		this(direction, transitive, true);
	}

	public ClosureTagger(byte direction, boolean transitive, boolean applyTags) {
		this.direction = direction;
		this.transitive = transitive;
		this.applyTags = applyTags;
	}

	@Override
	protected void tagAll(TagSet items) {
		this.visited = new HashSet();
		this.pendingStart = false;
		TagUtils.apply(items, this);
		// Without transitivity, only the direct neighbours found by visitObject are tagged. With
		// it, visited is replaced by a closure that also contains those neighbours.
		if (transitive) {
			// now flesh it out in the given direction
			visited = collectClosure(visited, direction);
		}

		if (applyTags) {

			for (Iterator it = visited.iterator(); it.hasNext();) {
				EntityNode item = (EntityNode) it.next();
				// add tag mark for this visited node
				tagNodeAndLinks(item);
			}
		}
	}

	@Override
	public void visitObject(HiViewObject glass) {
		if (pendingStart) {
			if (glass.isEntity()) {
				visited.add(glass);
			}
			pendingStart = false;
		}

		EdgeSelector selector;
		// Direction 1 passes the object in the second selector slot; any other value passes it in
		// the first.
		if (this.direction == 1) {
			selector = new EdgeSelector(null, glass, true);
		} else {
			selector = new EdgeSelector(glass, null, true);
		}
		for (Iterator it = selector.select(Edge.forDirection(direction)).iterator(); it.hasNext();) {
			// Every selected item must be an EntityNode, or this cast throws.
			visited.add((EntityNode) it.next());
		}

	}

	@Override
	public void visitEdge(Edge child) {

	}

	@Override
	public void visitLink(HiViewLink glass) {
	}

	@Override
	public void visitPair(PairBase pair) {
	}

	/**
	 * Computes the closure of the given items in the given direction.
	 * 
	 * @param targetItems
	 *            the starting items
	 * @param direction
	 *            the direction to follow
	 * @return The closure set.
	 */
	private Set collectClosure(Set targetItems, byte direction) {
		HashSet closureSet = new HashSet();
		for (Iterator it = targetItems.iterator(); it.hasNext();) {
			EntityNode next = (EntityNode) it.next();

			collectClosureFrom(closureSet, direction, next);
		}
		return closureSet;
	}

	private void collectClosureFrom(Set closureSet, byte direction, EntityNode item) {

		// The contains check stops cycles, and each node is expanded once. Recursion depth grows
		// with the longest path followed.
		if (!closureSet.contains(item)) {
			closureSet.add(item);

			// possibly follow to any linked objects in the supplied direction
			EdgeIterator edgesIt = item.getKey().edges(direction);
			while (edgesIt.hasNext()) {
				Edge edge = edgesIt.next();
				NodeKey next = edge.getTarget(direction);

				// Targets without an entry in the node map are skipped, and the walk does not
				// continue past them.
				EntityNode nextItem = (EntityNode) item.getNodeMap().get(next);
				if (nextItem != null) {
					collectClosureFrom(closureSet, direction, nextItem);
				}
			}
		}
	}
}
