/*
 * A HashMap from each object's getKey() to the object. The key is read once at put, so a key that
 * changes later is not followed.
 */
package com.miretra.util.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed objects kept by their key.
 */
public class ObjectCache {

	private final Map<Object, Keyed> objects = new HashMap<>();

	/** The object cached under the key, or null. */
	public Keyed get(Object key) {
		return objects.get(key);
	}

	/** Caches the object under its key, replacing any held before. */
	public void put(Keyed object) {
		objects.put(object.getKey(), object);
	}
}
