/*
 * Builds typed reads, checked reads and text writes on three primitives that subclasses implement:
 * getValue, store and getKeys. Every getter goes through getValue and every writer through store,
 * so the aliases differ only in how they treat missing or malformed text.
 */
package com.miretra.util.properties;

/**
 * Named string properties (e.g. the attributes of an XML element) with typed and checked access.
 * Subclasses say where the values live.
 */
public abstract class PropertyMap {

	/** The raw value, or null. */
	public abstract String getValue(String key);

	/** Stores a value as text; null removes it. */
	protected abstract void store(String key, String value);

	public abstract String[] getKeys();

	public String get(String key) {
		return getValue(key);
	}

	public String getString(String key) {
		return getValue(key);
	}

	public String getOptional(String key) {
		return getValue(key);
	}

	/** The value; a PropertyException when it is missing. */
	public String getRequired(String key) {
		String v = getValue(key);
		if (v == null)
			throw new PropertyException("Missing required property '" + key + "'");
		return v;
	}

	public String getRequiredString(String key) {
		return getRequired(key);
	}

	public boolean getBoolean(String key, boolean def) {
		String v = getValue(key);
		// Boolean.parseBoolean after trimming: only "true", in any case, gives true. Other text
		// that is present gives false, not the default.
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	/** The value as a number; a PropertyException when missing or not a number. */
	public int getInt(String key) {
		return parseInt(key, getRequired(key));
	}

	public int getRequiredInt(String key) {
		return getInt(key);
	}

	public int getInt(String key, int def) {
		String v = getValue(key);
		// Unlike getIntOrDefault, text that is present but not a number throws
		// PropertyFormatException instead of giving the default.
		return v == null ? def : parseInt(key, v);
	}

	/** The value as a number, or the default when it is missing or not a number. */
	public int getIntOrDefault(String key, int def) {
		String v = getValue(key);
		if (v == null)
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int parseInt(String key, String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			// For example, key "size" holding "4x" gives "Property 'size' is not a number: 4x".
			throw new PropertyFormatException("Property '" + key + "' is not a number: " + v);
		}
	}

	/** Stores the text of a value (String, Boolean, Number...); null removes the key. */
	public void put(String key, Object value) {
		// The text comes from toString: Integer 4 is stored as "4", and Boolean.TRUE as "true".
		store(key, value != null ? value.toString() : null);
	}

	/** Stores the text of a value; null removes it. */
	public void set(String key, Object value) {
		put(key, value);
	}
}
