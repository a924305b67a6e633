package com.miretra.util.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of settings kept as text, in the order first set.
 */
public class PropertySet {

	private final Map<String, String> values = new LinkedHashMap<>();

	public PropertySet() {
	}

	/** The value, or null. */
	public String get(String name) {
		return values.get(name);
	}

	public String getString(String name) {
		return values.get(name);
	}

	public boolean getBoolean(String name, boolean def) {
		String v = values.get(name);
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	public int getInt(String name, int def) {
		String v = values.get(name);
		if (v == null)
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Sets the text of a value; null removes it. */
	public void set(String name, Object value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value.toString());
	}

	public String[] getNames() {
		return values.keySet().toArray(new String[0]);
	}

	/** Replaces the content with a copy of another set's. */
	public void copyFrom(PropertySet other) {
		values.clear();
		values.putAll(other.values);
	}

	public boolean sameAs(PropertySet other) {
		return other != null && values.equals(other.values);
	}
}
