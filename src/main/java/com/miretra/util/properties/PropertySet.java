/*
 * An in-memory PropertyMap that also supports removing single values and copying or comparing its
 * whole contents.
 */
package com.miretra.util.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of settings kept as text, in the order first set. As a {@link PropertyMap} it can be
 * filled and read by the code that handles property maps.
 */
public class PropertySet extends PropertyMap {

	private final Map<String, String> values = new LinkedHashMap<>();

	public PropertySet() {
	}

	@Override
	public String getValue(String name) {
		return values.get(name);
	}

	@Override
	protected void store(String name, String value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}

	@Override
	public String[] getKeys() {
		return getNames();
	}

	/** A value that is not a number gives the default. */
	@Override
	public int getInt(String name, int def) {
		// The inherited form would throw PropertyFormatException on bad text; here bad text gives
		// the default.
		String v = values.get(name);
		if (v == null)
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Drops the value of that name. */
	public void remove(String name) {
		values.remove(name);
	}

	public String[] getNames() {
		return values.keySet().toArray(new String[0]);
	}

	public void copyFrom(PropertySet other) {
		// Cleared first so that names absent from other do not survive. The copy takes other's
		// order.
		values.clear();
		values.putAll(other.values);
	}

	public boolean sameAs(PropertySet other) {
		// Uses map equality, so key order does not matter; a null other gives false.
		return other != null && values.equals(other.values);
	}
}
