/*
 * Builds a composite of non-recursive hides, the children first and the item last, from the
 * children visible at construction; as a CompositeAction, a failing hide undoes those before it.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Hides each visible child of an item, one hide per child, and then the item itself.
 */
public class BulkFilterDiff extends CompositeAction {

	public BulkFilterDiff(HiViewObject target) {
		super("Hide " + target.getQualifiedName() + " and its contents", target);
		for (Object child : target.getChildren())
			if (((HiViewObject) child).isVisible())
				actions.add(new FilterDiff((HiViewObject) child, false));
		actions.add(new FilterDiff(target, false));
	}
}
