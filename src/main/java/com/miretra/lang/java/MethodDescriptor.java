/*
 * Parses a class-file method descriptor once, at construction, into one TypeDescriptor per
 * parameter and one for the return type. The text is kept for equality and hashing.
 * TypeDescriptor.end finds where each parameter ends.
 */
package com.miretra.lang.java;

import java.util.ArrayList;
import java.util.List;

/**
 * A method descriptor as written in a class file, "(ILjava/lang/String;)V", parsed into its
 * return and parameter types.
 */
public final class MethodDescriptor {

	private final String
		descriptor;

	private final TypeDescriptor
		returnType;

	private final TypeDescriptor[]
		parameterTypes;

	private MethodDescriptor(String descriptor) {
		if (descriptor == null || !descriptor.startsWith("(")) {
			throw new IllegalArgumentException("Bad method descriptor: " + descriptor);
		}
		this.descriptor = descriptor;
		List<TypeDescriptor> params = new ArrayList<>();
		int pos = 1;
		while (descriptor.charAt(pos) != ')') {
			int end = TypeDescriptor.end(descriptor, pos);
			params.add(TypeDescriptor.of(descriptor.substring(pos, end)));
			pos = end;
		}
		parameterTypes = params.toArray(new TypeDescriptor[0]);
		// The return type is everything after ')', which is "V" in that example.
		returnType = TypeDescriptor.of(descriptor.substring(pos + 1));
	}

	public static MethodDescriptor of(String descriptor) {
		// A new instance is parsed on every call; nothing is cached.
		return new MethodDescriptor(descriptor);
	}

	public String getDescriptor() {
		return descriptor;
	}

	public TypeDescriptor getReturnType() {
		return returnType;
	}

	public TypeDescriptor[] getParameterTypes() {
		// Cloned so that callers cannot change the stored array.
		return parameterTypes.clone();
	}

	public int hashCode() {
		return descriptor.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof MethodDescriptor && ((MethodDescriptor) o).descriptor.equals(descriptor);
	}

	public String toString() {
		return descriptor;
	}
}
