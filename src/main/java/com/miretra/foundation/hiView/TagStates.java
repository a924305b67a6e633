/*
 * Reads tag states: graph nodes keep theirs in the attributes field, and view items answer through
 * getTagState.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeKey;

/**
 * Reads the tag state of graph nodes and view items.
 */
public final class TagStates {

	/** The tag flag bits of graph nodes and items. */
	public static final int TAGGED = 1;
	public static final int PARTLY_TAGGED = 2;

	private TagStates() {
	}

	/** 0 untagged, 1 tagged, 2 partly tagged: read from the node's tag attribute. */
	public static int getNodeTagState(GraphNode node) {
		// Any node that is not a NodeKey, or whose attributes are not an Integer, reads as 0; an
		// Integer is returned unchecked.
		Object tags = node instanceof NodeKey ? ((NodeKey) node).attributes : null;
		return tags instanceof Integer ? (Integer) tags : 0;
	}

	/** 0 untagged, 1 tagged, 2 partly tagged: read from the item's tag property. */
	public static int getItemTagState(ViewItem item) {
		return item.getTagState();
	}
}
