/*
 * Boolean flags by key in a LinkedHashMap. A key that was never set gives the caller's default; a
 * set key gives its stored value.
 */
package com.miretra.util.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved state of a view: flags by key.
 */
public class Storage {

	private final Map<String, Boolean> flags = new LinkedHashMap<>();

	public boolean getBoolean(String key, boolean def) {
		Boolean v = flags.get(key);
		return v != null ? v : def;
	}

	public void putBoolean(String key, boolean value) {
		flags.put(key, value);
	}
}
