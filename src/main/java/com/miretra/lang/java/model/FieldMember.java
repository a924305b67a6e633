/*
 * Base for fields. It stores modifiers and name through AbstractMember and parses the descriptor
 * string once into a TypeDescriptor, which describe uses for a source-like declaration line.
 */
package com.miretra.lang.java.model;

import com.miretra.lang.java.Modifiers;
import com.miretra.lang.java.TypeDescriptor;

/**
 * A field of a class.
 */
public abstract class FieldMember extends AbstractMember {

	private final TypeDescriptor
		type;

	public FieldMember(int modifiers, String name, String descriptorString) {
		super(name, modifiers);
		type = TypeDescriptor.of(descriptorString);
	}

	public final TypeDescriptor getType() {
		return type;
	}

	/**
	 * Modifier text, type, name and a semicolon: "private int count;".
	 */
	public final String describe() {
		return Modifiers.toText(getModifiers()) + type.toDisplayString() + " " + getName() + ";";
	}
}
