/*
 * Stores each member as both key and value of a HashMap, so find returns the stored instance,
 * which may be a different object from the equal probe.
 */
package com.miretra.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * A set that gives back the member equal to a probe.
 */
public class LookupSet {

	private final Map<Object, Object> members = new HashMap<>();

	/** Adds the object unless an equal one is there; true when added. */
	public boolean add(Object o) {
		return members.putIfAbsent(o, o) == null;
	}

	/** The member equal to the probe, or null. */
	public Object find(Object probe) {
		return members.get(probe);
	}
}
