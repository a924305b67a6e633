/*
 * Stores view state as string values by key, read back as booleans or ints with a default. Child
 * nodes are created on demand, forming a tree.
 */
package com.miretra.util.persist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of saved view state: typed values by key and named child nodes.
 */
public class PropertyNode {

	private final Map<String, String> values = new LinkedHashMap<>();
	private final Map<String, PropertyNode> children = new LinkedHashMap<>();

	/** The named child, created empty when absent. */
	public PropertyNode getChild(String name) {
		// The same name always returns the same child.
		return children.computeIfAbsent(name, n -> new PropertyNode());
	}

	public boolean getBoolean(String key, boolean def) {
		String v = values.get(key);
		// Anything other than "true", ignoring case, reads as false. Only an absent key gives the
		// default.
		return v == null ? def : Boolean.parseBoolean(v);
	}

	public void setBoolean(String key, boolean value) {
		values.put(key, Boolean.toString(value));
	}

	public int getInt(String key, int def) {
		String v = values.get(key);
		if (v == null)
			return def;
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void setInt(String key, int value) {
		values.put(key, Integer.toString(value));
	}
}
