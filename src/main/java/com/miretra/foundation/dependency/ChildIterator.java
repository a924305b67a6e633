package com.miretra.foundation.dependency;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiNodeIterator;

import java.util.Collection;

/**
 * Iterates over a snapshot of the children of a view node.
 */
public class ChildIterator extends HiNodeIterator {

	public ChildIterator(Collection<? extends HiViewObject> children) {
		super(children);
	}
}
