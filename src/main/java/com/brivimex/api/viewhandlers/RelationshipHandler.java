/*
 * Base for handlers of two-node relationships, which resolves each name through the view context
 * with no type filter.
 */
package com.brivimex.api.viewhandlers;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Base of the handlers that work on a relationship between two named nodes: they find the nodes
 * by name, then expose and focus them as a find by name does.
 */
public abstract class RelationshipHandler extends FindByRealNameHandler {

	/**
	 * The node of the given name, or null.
	 */
	protected HiViewObject findNode(ViewContext application, String name) {
		HiViewContext.NodeLookup lookup = application.resolveNode(name, null);
		// A null lookup becomes a null node, so callers must check for null before exposing or
		// focusing the node.
		return lookup != null ? lookup.node : null;
	}
}
