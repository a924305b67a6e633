package com.miretra.foundation.model;

import com.miretra.foundation.hiView.View;

/**
 * A node of the hierarchy a graph view shows; a node with contents has a level of its own.
 */
public interface HierarchyNode {

	/**
	 * The level holding the node's contents, or null for a leaf.
	 */
	GraphLevel getChildLevel();

	/**
	 * The view the node's item belongs to.
	 */
	View getView();
}
