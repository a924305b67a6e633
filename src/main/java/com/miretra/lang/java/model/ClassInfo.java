/*
 * Read-only view of one parsed class file: name, kind, access flags, supertypes and class-level
 * references. Fields and methods are read by index, from 0 to the matching count minus one.
 */
package com.miretra.lang.java.model;

import com.miretra.lang.java.TypeName;

/**
 * What a class file loader reads from one class file: the class, its supertypes, members and the
 * references of the class itself.
 */
public interface ClassInfo {

	TypeName getName();

	boolean isInterface();

	int getAccessFlags();

	/**
	 * Null for java.lang.Object and module-info.
	 */
	TypeName getSuperclass();

	TypeName[] getInterfaces();

	ReferenceSet getReferences();

	/**
	 * Bit 1: deprecated, bit 2: ignored.
	 */
	int getFlags();

	int getMethodCount();

	MethodMember getMethod(int i);

	int getFieldCount();

	FieldMember getField(int i);
}
