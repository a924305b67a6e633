/*
 * A virtual node named composite that adopts the given nodes as its children when it is made.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.ViewNode;
import java.util.Collection;

/**
 * A node made to hold a set of nodes as its children.
 */
public class CompositeNode extends VirtualNode {

	public CompositeNode(Collection<? extends ViewNode> nodes) {
		super("composite");
		for (ViewNode n : nodes) {
			// Each node must be a HiViewObject, or the cast throws ClassCastException; children
			// are added in the collection's order.
			addChild((HiViewObject) n);
		}
	}

	/** The composite itself: the root of the nodes it holds. */
	public HiViewObject getRoot() {
		return this;
	}

	@Override
	public boolean isComposite() {
		return true;
	}
}
