/*
 * Interns field and return type texts exactly as given, with no trimming, so equal texts share one
 * instance; getClassRef reduces the text to a ClassRef through ClassRef.fromTypeName.
 */
package com.miretra.lang.cli;

import java.util.HashMap;
import java.util.Map;

/**
 * A type as a field or return type names it ("System.String", "System.Int32[]"); shared by text.
 */
public final class FieldRef {

	private static final Map<String, FieldRef>
		interned = new HashMap<>();

	private final String
		type;

	private FieldRef(String type) {
		this.type = type;
	}

	public static synchronized FieldRef intern(String type) {
		return interned.computeIfAbsent(type, FieldRef::new);
	}

	/**
	 * The type named, without generic arguments or array markers.
	 */
	public ClassRef getClassRef() {
		return ClassRef.fromTypeName(type);
	}

	public String toString() {
		return type;
	}
}
