package com.miretra.foundation.hiView;

/**
 * Finds a scope by name.
 */
public interface ScopeProvider {

	/** The scope of that name; an unknown name is an error. */
	Scope getScope(String name);
}
