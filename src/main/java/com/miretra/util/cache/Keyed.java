package com.miretra.util.cache;

/**
 * Something cached by a key.
 */
public interface Keyed {

	/** The key the object is cached under. */
	Object getKey();
}
