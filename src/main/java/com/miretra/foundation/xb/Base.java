/*
 * Adds an excluded flag to model graph nodes, false until set, and reports a node as external
 * exactly when isReference says it is a reference.
 */
package com.miretra.foundation.xb;

/**
 * Base of the elements a .NET model graph is made of. An external element is one the model only
 * refers to (a reference node); an excluded one is left out by the user's excludes.
 */
public abstract class Base extends XNode implements NodeData {

	private boolean excluded;

	public boolean isExternal() {
		return isReference();
	}

	public boolean isExcluded() {
		return this.excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}
}
