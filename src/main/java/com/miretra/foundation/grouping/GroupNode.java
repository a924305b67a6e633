package com.miretra.foundation.grouping;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A node of a grouped graph: either an item of the model (it has an item) or a group of such
 * nodes.
 */
public interface GroupNode {

	/**
	 * The model item the node stands for, or null for a group.
	 */
	HiViewObject getItem();

	/**
	 * The group the node is: the group itself for a group, the group holding it for an item.
	 */
	CSGroup getGroup();
}
