/*
 * Holds boolean flags by key, with a default for absent keys.
 */
package com.miretra.util.prefs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A section of user preferences: flags by key.
 */
public class Settings {

	private final Map<String, Boolean> flags = new LinkedHashMap<>();

	public boolean getBoolean(String key, boolean def) {
		Boolean v = flags.get(key);
		// Only a key never set gives the default.
		return v != null ? v : def;
	}

	public void setBoolean(String key, boolean value) {
		flags.put(key, value);
	}
}
