/*
 * Holds one field's name, type class and access flags, taken by the constructor.
 * BytecodeReaders.Reader fills in the flag bits and references afterwards.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;

/**
 * A field as read from a class file.
 */
public class FieldInfo {

	private final String
		name;

	private final ClassRef
		type;

	private final int
		access;

	/**
	 * Set after construction from the loader's flags.
	 */
	int
		attributes;

	/**
	 * Filled by the reader from the field's own references and kept apart from the class-level
	 * set.
	 */
	final MemberRefs
		memberRefs = new MemberRefs();

	FieldInfo(String name, ClassRef type, int access) {
		this.name = name;
		this.type = type;
		this.access = access;
	}

	public String getName() {
		return name;
	}

	/**
	 * The class of the field's type (the element class of an array; a primitive type by its
	 * keyword).
	 */
	public ClassRef getType() {
		return type;
	}

	public int getAccess() {
		return access;
	}

	/**
	 * Bit 1: deprecated, bit 2: marked to be ignored.
	 */
	public int getAttributes() {
		return attributes;
	}

	/**
	 * The classes named by the field's generic signature and annotations.
	 */
	public MemberRefs getMemberRefs() {
		return memberRefs;
	}
}
