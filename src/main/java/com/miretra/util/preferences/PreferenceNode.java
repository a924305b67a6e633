/*
 * Holds preferences as text values by key, with child nodes created on demand, forming a tree.
 */
package com.miretra.util.preferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of preferences: text values by key and named child nodes.
 */
public class PreferenceNode {

	private final Map<String, String> values = new LinkedHashMap<>();
	private final Map<String, PreferenceNode> children = new LinkedHashMap<>();

	public PreferenceNode() {
	}

	/** The named child, created empty when absent. */
	public PreferenceNode getChild(String name) {
		// The same name always returns the same child.
		return children.computeIfAbsent(name, n -> new PreferenceNode());
	}

	public String get(String key) {
		// Returns null for a key never put.
		return values.get(key);
	}

	public void put(String key, String value) {
		// Replaces any earlier value for the key.
		values.put(key, value);
	}
}
