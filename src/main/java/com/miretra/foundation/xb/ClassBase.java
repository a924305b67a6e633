/*
 * An abstract type element that must give a simple or qualified name and say whether it is nested.
 */
package com.miretra.foundation.xb;

/**
 * Base of the type elements of a .NET model graph.
 */
public abstract class ClassBase extends Base {

	public abstract String getName(boolean qualified);

	/**
	 * False for a nested type.
	 */
	public abstract boolean isTopLevel();
}
