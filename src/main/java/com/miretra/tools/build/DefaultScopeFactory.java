package com.miretra.tools.build;

import com.miretra.foundation.dependency.Scope;
import com.miretra.foundation.dependency.ScopeFactory;

public class DefaultScopeFactory implements ScopeFactory {

	/**
	 * Every name maps to the same scope.
	 */
	@Override
	public Scope getScope(String name) {
		// The name is ignored, so null or unknown names also get Scope.DEFAULT.
		return Scope.DEFAULT;
	}
	
	
}
