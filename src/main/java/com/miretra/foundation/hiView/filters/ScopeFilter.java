package com.miretra.foundation.hiView.filters;

import com.miretra.foundation.hiView.HiViewFilter;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the nodes of a scope.
 */
public class ScopeFilter implements HiViewFilter {

	private final Scope scope;

	public ScopeFilter(Scope scope) {
		this.scope = scope;
	}

	/** The nodes at and below the root that lie in the scope. */
	@Override
	public List<HiViewObject> apply(HiViewObject root) {
		List<HiViewObject> result = new ArrayList<HiViewObject>();
		collect(root, result);
		return result;
	}

	private void collect(HiViewObject node, List<HiViewObject> result) {
		if (scope.matches(node)) {
			result.add(node);
		}
		for (HiViewObject c : node.getChildren()) {
			collect(c, result);
		}
	}
}
