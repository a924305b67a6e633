/*
 * Wraps a parameter's type descriptor and tells primitive types from class types by whether the
 * descriptor has a type name; class types become a ClassRef with no module.
 */
package com.miretra.lang.java;

/**
 * The type of a method parameter: a primitive type, or a class (the element class of an array).
 */
public final class TypeRef {

	private final TypeDescriptor
		descriptor;

	public TypeRef(TypeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * True for primitive types and arrays of them, which refer to no class.
	 */
	public boolean isPrimitive() {
		return descriptor.getTypeName() == null;
	}

	/**
	 * The class referred to, of no known module.
	 */
	public ClassRef getClassRef() {
		// Call only when isPrimitive is false, since the type name is dereferenced.
		return ClassRef.of(descriptor.getTypeName().getPath());
	}

	public TypeDescriptor getDescriptor() {
		return descriptor;
	}

	public String toString() {
		return descriptor.toDisplayString();
	}
}
