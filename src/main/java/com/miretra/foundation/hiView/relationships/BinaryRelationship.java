package com.miretra.foundation.hiView.relationships;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.Relationship;

/**
 * Relationship made from the graph edges that leave entities under the first end and land on nodes
 * under the second end.
 */
public class BinaryRelationship extends Relationship {

	private final Node ends[];

	/**
	 * Builds the relationship between two ends.
	 * 
	 * @param one
	 *            the first end
	 * @param two
	 *            the second end
	 * @param detail
	 *            passed to the base relationship
	 * @param direction
	 *            the edge direction to follow
	 * @param includeLinked
	 *            whether edges that already have a link in the view are included
	 */
	public BinaryRelationship(Node one, Node two, boolean detail, byte direction, boolean includeLinked) {

		super(detail);

		// An indirect relationship gets no edges; this covers the same node at both ends, or a
		// derived end. complete() still runs either way.
		ends = new Node[] { one, two };

		// add the edges
		if (!isIndirect() && ends[0] != null)
			addMatching(ends[0], ends[0], direction, ends[1], includeLinked);

		complete();
	}

	/**
	 * Walks node and all its descendants. For each entity, an edge in the given direction is added
	 * when its far end exists in the view, is not within stayWith, and is within stayAway if one
	 * is given. Edges already linked in the view are skipped unless showLinked is set.
	 */
	private void addMatching(Node stayWith, Node node, byte direction, Node stayAway, boolean showLinked) {
		if (node.isEntity()) {

			// build relationships for the links in the given direction
			EdgeIterator cat = ((EntityNode) node).getGraphNode().edgeIterator(direction);
			while (cat.hasNext()) {
				Edge link = cat.next();

				if (stayWith.getView().findLink(link) == null || showLinked) {
					NodeKey stayWithKey = link.getEndKey(direction);

					// see if we have an entity in our view
					Node t = node.getView().getNode(stayWithKey);

					// add a relationship for the link
					if (t != null && !t.isWithin(stayWith) && (stayAway == null || t.isWithin(stayAway))) {
						super.addLink(link, node, t, direction);
					}
				}
			}
		}

		NodeIterator c = node.childIterator();
		while (c.hasNext())
			addMatching(stayWith, c.next(), direction, stayAway, showLinked);
	}

	/**
	 * i must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public final Node getEnd(byte i) {
		return ends[i];
	}

	@Override
	public final Node[] getEnds(byte i) {
		// A null end yields an empty array, never null.
		return ends[i] == null ? new Node[0] : new Node[] { ends[i] };
	}

	@Override
	public String endName(byte i) {
		return getEnd(i) == null ? "<any>" : getEnd(i).getDisplayName(false);
	}

	public final boolean isIndirect() {
		return ends[0] == ends[1] || (ends[0] != null && ends[0].isDerived()) || (ends[1] != null && ends[1].isDerived());
	}
}
