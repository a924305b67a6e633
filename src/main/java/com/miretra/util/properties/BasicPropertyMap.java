/*
 * An in-memory PropertyMap backed by a LinkedHashMap. Storing null removes the key, so an absent
 * key and a null value read the same.
 */
package com.miretra.util.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A property map held in memory, keeping the order in which keys were first set.
 */
public class BasicPropertyMap extends PropertyMap {

	/**
	 * Protected so subclasses can fill it directly. Putting an existing key again keeps that key's
	 * first position in the order.
	 */
	protected final Map<String, String> values = new LinkedHashMap<>();

	public BasicPropertyMap() {
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}

	@Override
	protected void store(String key, String value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	@Override
	public String[] getKeys() {
		return values.keySet().toArray(new String[0]);
	}
}
