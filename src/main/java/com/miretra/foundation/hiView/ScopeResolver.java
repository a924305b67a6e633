/*
 * Only lookup needs implementing; getScope and forName pass the name straight through, so all
 * three agree on every name, unknown ones included.
 */
package com.miretra.foundation.hiView;

/**
 * Finds a scope by name.
 */
public interface ScopeResolver {

	/** The scope of that name; an unknown name is an error. */
	Scope lookup(String name);

	/** Same as {@link #lookup(String)}. */
	default Scope getScope(String name) {
		return lookup(name);
	}

	/** Same as {@link #lookup(String)}. */
	default Scope forName(String name) {
		return lookup(name);
	}
}
