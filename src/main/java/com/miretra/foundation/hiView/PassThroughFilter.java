package com.miretra.foundation.hiView;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter that keeps every node.
 */
public class PassThroughFilter implements HiViewFilter {

	/** Every node at and below the root. */
	@Override
	public List<HiViewObject> apply(HiViewObject root) {
		List<HiViewObject> result = new ArrayList<HiViewObject>();
		collect(root, result);
		return result;
	}

	private static void collect(HiViewObject node, List<HiViewObject> result) {
		result.add(node);
		for (HiViewObject c : node.getChildren()) {
			collect(c, result);
		}
	}
}
