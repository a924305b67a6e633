package com.miretra.util.filters;

/**
 * What a parser reports the names it builds to; an empty one is not used.
 */
public abstract class Listener {

	/** The number of rules the listener applies. */
	public abstract int size();
}
