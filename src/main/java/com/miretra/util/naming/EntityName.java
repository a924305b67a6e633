/*
 * Holds an immutable hierarchical name as an array of parts. Equality, hashing and printing all go
 * by that array. A name with zero parts is the root.
 */
package com.miretra.util.naming;

import java.util.Arrays;

/**
 * A hierarchical name: its parts from the outermost in. The root name has no parts.
 */
public class EntityName {

	private final String[] parts;

	public EntityName(String... parts) {
		// Copies the array, so a later change to the caller's array cannot alter this name.
		this.parts = parts.clone();
	}

	public int getDepth() {
		return parts.length;
	}

	public String getPart(int i) {
		return parts[i];
	}

	public String[] getParts() {
		// Returns a copy, so callers cannot change the name through it.
		return parts.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EntityName && Arrays.equals(parts, ((EntityName) o).parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString() {
		// For example, parts "a" and "b" print as "a/b", and the root prints as an empty string.
		return String.join("/", parts);
	}
}
