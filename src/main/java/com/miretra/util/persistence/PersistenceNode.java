/*
 * Holds saved state as a flat map of text values by key, in insertion order.
 */
package com.miretra.util.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of saved state: text values by key.
 */
public class PersistenceNode {

	private final Map<String, String> values = new LinkedHashMap<>();

	public String get(String key) {
		return values.get(key);
	}

	public void put(String key, String value) {
		// A null value is stored, and get then returns null, the same as for an absent key.
		values.put(key, value);
	}
}
