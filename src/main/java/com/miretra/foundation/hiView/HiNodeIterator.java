/*
 * A NodeIterator over a given collection of model nodes; it adds nothing to its superclass.
 */
package com.miretra.foundation.hiView;

import java.util.Collection;

/**
 * Iterates over a snapshot of hierarchy nodes.
 */
public class HiNodeIterator extends NodeIterator {

	public HiNodeIterator(Collection<? extends HiViewObject> nodes) {
		super(nodes);
	}
}
