/*
 * Narrows the Scope type of the hierarchy for scope factories and supplies DEFAULT, named "any",
 * which matches every node.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A named set of view nodes, as scope factories hand them out.
 */
public interface Scope extends com.miretra.foundation.hiView.Scope {

	/** The scope every node is in. */
	Scope DEFAULT = new Scope() {
		@Override
		public String getName() {
			return "any";
		}

		@Override
		public boolean matches(HiViewObject node) {
			// Because it matches everything, DEFAULT filters nothing out.
			return true;
		}
	};
}
