/*
 * Holds the access flags, name and descriptor of a field read from a class file and turns them
 * into display text; MethodInfo reuses these fields and replaces both texts with ones built from a
 * method descriptor.
 */
package com.miretra.lang.java.bytecode.model;

import com.miretra.classref.TypeDescriptor;
import com.miretra.lang.java.Modifiers;
import com.miretra.lang.java.bytecode.ClassElement;

/**
 * A field (or, as {@link MethodInfo}, a method) read from a class file.
 */
public class ClassMember implements ClassElement {

	private final int
		access;

	private final String
		name,
		descriptor;

	ClassMember(int access, String name, String descriptor) {
		this.access = access;
		this.name = name;
		this.descriptor = descriptor;
	}

	public int getAccess() {
		return access;
	}

	public String getName() {
		return name;
	}

	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * "name : type" for a field.
	 */
	public String getLabel() {
		// The descriptor is parsed anew on every call; nothing is cached.
		return name + " : " + new TypeDescriptor(descriptor).getText();
	}

	/**
	 * The declaration as in source: "private int count".
	 */
	public String toString() {
		return Modifiers.toText(access) + new TypeDescriptor(descriptor).getText() + " " + name;
	}
}
