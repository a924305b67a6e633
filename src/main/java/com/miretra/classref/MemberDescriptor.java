/*
 * Base for parsed descriptors. It holds the raw class-file string, which alone decides equality,
 * hashing and toString; subclasses render it as source text.
 */
package com.miretra.classref;

/**
 * The type part of a member reference: a field's type or a method's signature.
 */
public abstract class MemberDescriptor {

	/**
	 * The descriptor as written in a class file.
	 */
	protected final String
		descriptor;

	protected MemberDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * The descriptor as written in source.
	 */
	public abstract String getText();

	public int hashCode() {
		return descriptor.hashCode();
	}

	public boolean equals(Object o) {
		// The runtime class must match too, so a TypeDescriptor and another subclass holding the
		// same string are unequal.
		return o != null && o.getClass() == getClass() && ((MemberDescriptor) o).descriptor.equals(descriptor);
	}

	public String toString() {
		return descriptor;
	}
}
