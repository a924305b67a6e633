package com.miretra.foundation.dependency;

/**
 * Finds scopes by name.
 */
public interface ScopeFactory {

	/** The scope of that name. */
	Scope getScope(String name);
}
