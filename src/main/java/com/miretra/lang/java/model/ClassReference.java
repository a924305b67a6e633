/*
 * Value object for a dependency on a class as a whole; two references are equal exactly when their
 * class names are equal.
 */
package com.miretra.lang.java.model;

import com.miretra.lang.java.TypeName;

/**
 * A reference to a class as a whole.
 */
public class ClassReference implements Reference {

	private final TypeName
		owner;

	public ClassReference(TypeName owner) {
		// Rejecting null keeps hashCode, equals and toString from failing later.
		if (owner == null) {
			throw new IllegalArgumentException("Class reference needs a class");
		}
		this.owner = owner;
	}

	public TypeName getOwner() {
		return owner;
	}

	public int hashCode() {
		return owner.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof ClassReference && ((ClassReference) o).owner.equals(owner);
	}

	public String toString() {
		return owner.toString();
	}
}
