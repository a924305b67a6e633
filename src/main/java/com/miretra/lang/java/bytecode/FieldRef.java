/*
 * Names a field by owner, name and type class, as collected from bytecode into MemberRefs sets.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;

/**
 * A reference to a field: its class, name and the class of its type.
 */
public class FieldRef extends MemberRef {

	private final String
		name;

	private final ClassRef
		type;

	public FieldRef(ClassRef owner, String name, ClassRef type) {
		super(owner);
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public ClassRef getType() {
		return type;
	}

	public int hashCode() {
		// Hashes owner and name only, while equals also compares type. Equal refs therefore hash
		// alike, and same-named fields of different types share a bucket.
		return getOwner().hashCode() * 31 + name.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof FieldRef)) {
			return false;
		}
		FieldRef ref = (FieldRef) o;
		return getOwner().equals(ref.getOwner()) && name.equals(ref.name) && type.equals(ref.type);
	}

	public String toString() {
		return getOwner() + "." + name;
	}
}
