/*
 * Interns a method's parameter list together with its return type, keyed on both texts, so
 * MemberRef can compare descriptors by identity. The return type itself is an interned FieldRef.
 */
package com.miretra.lang.cli;

import java.util.HashMap;
import java.util.Map;

/**
 * A method's parameter list ("(System.String,System.Int32)") and return type; shared by text.
 */
public final class MethodDescriptor {

	private static final Map<String, MethodDescriptor>
		interned = new HashMap<>();

	private final String
		params;

	private final FieldRef
		returnType;

	private MethodDescriptor(String params, FieldRef returnType) {
		this.params = params;
		this.returnType = returnType;
	}

	public static synchronized MethodDescriptor intern(String params, String returnType) {
		return interned.computeIfAbsent(params + " " + returnType,
			key -> new MethodDescriptor(params, FieldRef.intern(returnType)));
	}

	/**
	 * The parameter list.
	 */
	public String getName() {
		return params;
	}

	/**
	 * The return type.
	 */
	public FieldRef getDescriptor() {
		return returnType;
	}

	public String toString() {
		// Parameters and return type run together with no separator, for example
		// "(System.Int32)System.String".
		return params + returnType;
	}
}
