/*
 * Defines how view handlers reach the view: resolveNode looks nodes up by name, and getGraph gives
 * the ViewGraph state that renderView writes out.
 */
package com.brivimex.api.viewhandlers;

import com.miretra.foundation.hiView.HiViewContext;

/**
 * The viewer's view as the view handlers see it: finding nodes by name and what it shows of them.
 */
public interface ViewContext {

	/**
	 * The node of the given name, of the given kind when one is given (null for any); the lookup
	 * also says whether the node has bytecode.
	 */
	HiViewContext.NodeLookup resolveNode(String name, String type);

	ViewGraph getGraph();
}
