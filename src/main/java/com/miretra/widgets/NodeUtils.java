/*
 * Resolves an object to a ModelNode by testing its type in turn. Anything else, including null,
 * gives null.
 */
package com.miretra.widgets;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.hiView.ModelNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Finds the model node behind an object shown in a widget: the object itself, the model node of a
 * graph node, or the user object of a tree node.
 */
public final class NodeUtils {

	private NodeUtils() {
	}

	/** The model node the object stands for, or null when it stands for none. */
	public static ModelNode toNode(Object o) {
		if (o instanceof ModelNode) {
			return (ModelNode) o;
		}
		if (o instanceof GraphNode) {
			return ((GraphNode) o).getModelNode();
		}
		if (o instanceof DefaultMutableTreeNode) {
			// Recurses on the user object, so a tree node holding a graph node also resolves, and
			// nested tree nodes unwrap level by level.
			return toNode(((DefaultMutableTreeNode) o).getUserObject());
		}
		return null;
	}
}
