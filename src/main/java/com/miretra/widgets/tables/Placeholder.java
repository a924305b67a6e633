/*
 * Holds one shared row object whose text reads "...", handed out by create to mark table rows
 * whose content is still to come.
 */
package com.miretra.widgets.tables;

/**
 * A row standing in for content not computed yet; it reads as "...".
 */
public final class Placeholder {

	private static final Placeholder INSTANCE = new Placeholder();

	private Placeholder() {
	}

	/**
	 * Always returns the same instance, so such rows can be recognised with ==.
	 */
	public static Placeholder create() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return "...";
	}

}
