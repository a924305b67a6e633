package com.miretra.foundation.hiView;

/**
 * A part of a view tree a search is limited to.
 */
public interface HiViewScope {

	/** The node the scope starts from. */
	HiViewObject getScopeRoot();

	/** Whether the node is in the scope. */
	boolean contains(HiViewObject node);
}
