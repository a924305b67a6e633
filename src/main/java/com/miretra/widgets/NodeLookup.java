/*
 * Only forwards to NodeUtils.toNode, so it finds the same nodes and returns null in the same
 * cases.
 */
package com.miretra.widgets;

import com.miretra.foundation.hiView.ModelNode;

/**
 * Finds the model node behind an item of a graph view, as {@link NodeUtils} does.
 */
public final class NodeLookup {

	private NodeLookup() {
	}

	/** The model node the item stands for, or null. */
	public static ModelNode toModelNode(Object item) {
		return NodeUtils.toNode(item);
	}
}
