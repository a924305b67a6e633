package com.miretra.foundation.hiView;

/**
 * A tree node that shows a model node.
 */
public interface HiViewNode {

	/** The model node the tree node shows. */
	HiViewObject getViewNode();

	/** The parent tree node. */
	Object getParent();
}
