/*
 * Contract a tree view consults to split entry names into parent entries. It gives the mode per
 * item, the parent name, the separator, the root name and the node under which parents are
 * created.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.ViewNode;

/**
 * Tells a tree view how to derive the parents of its entries from their names.
 */
public interface HierarchyProvider {

	/** 0 when the item's name is not split into parents, 1 when it is. */
	int getMode(Object item);

	/** The name of the item's parent, or null for none. */
	String getParentName(ViewEntry node);

	String getRootName();

	char getSeparator();

	Object getContext();

	/** The node below which the parents of the entry are made. */
	ViewNode getParentNode(ViewEntry refNode, String name, Object source);
}
