/*
 * Contract for a named model item: its short and full names, whether it is a top class, and
 * setters for its name and clash flag.
 */
package com.miretra.foundation.xb;

/**
 * A named item of a model. Two items of the same name clash; the clash flag says how that was
 * settled ('Y' renamed, 'N' left unresolved and excluded).
 */
public interface Item {

	String getName();

	void setName(String name);

	String getFullName();

	/**
	 * Whether the item is a top class (one not nested in another).
	 */
	boolean isTopClass();

	void setClashFlag(char flag);
}
