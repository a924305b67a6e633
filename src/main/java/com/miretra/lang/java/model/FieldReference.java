/*
 * Value object for a reference to a field by owner class, name and type, so sets of references
 * hold each field once.
 */
package com.miretra.lang.java.model;

import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.TypeName;

/**
 * A reference to a field of a class.
 */
public class FieldReference implements Reference {

	private final TypeName
		owner;

	private final String
		name;

	private final TypeDescriptor
		type;

	public FieldReference(TypeName owner, String name, TypeDescriptor type) {
		this.owner = owner;
		this.name = name;
		this.type = type;
	}

	public TypeName getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public TypeDescriptor getType() {
		return type;
	}

	public int hashCode() {
		// Leaves out the type, which equals still compares. Equal references therefore always get
		// equal hashes.
		return owner.hashCode() * 31 + name.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof FieldReference)) {
			return false;
		}
		FieldReference ref = (FieldReference) o;
		return owner.equals(ref.owner) && name.equals(ref.name) && type.equals(ref.type);
	}

	public String toString() {
		// Printed as "owner::name:type".
		return owner + "::" + name + ":" + type;
	}
}
