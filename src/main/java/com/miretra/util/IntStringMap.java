/*
 * Maps int keys to names in a HashMap; a repeated put replaces the name, and get returns null for
 * an unknown key.
 */
package com.miretra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Names by int key.
 */
public class IntStringMap {

	private final Map<Integer, String> names = new HashMap<>();

	public void put(int key, String name) {
		names.put(key, name);
	}

	/** The name, or null. */
	public String get(int key) {
		return names.get(key);
	}
}
