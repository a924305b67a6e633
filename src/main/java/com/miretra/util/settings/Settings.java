/*
 * Text values by key in a LinkedHashMap. Setting a key again replaces its value, and an unknown
 * key reads as null.
 */
package com.miretra.util.settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of a property editor: text values by key.
 */
public class Settings {

	private final Map<String, String> values = new LinkedHashMap<>();

	/** The value, or null. */
	public String getString(String key) {
		return values.get(key);
	}

	public void setString(String key, String value) {
		values.put(key, value);
	}
}
