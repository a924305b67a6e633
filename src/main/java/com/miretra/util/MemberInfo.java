/*
 * Adds nothing to MemberSignature: the two-argument constructor makes a field and the
 * three-argument one a method.
 */
package com.miretra.util;

/**
 * A member of a class file described by name, type and (for a method) parameter types.
 */
public class MemberInfo extends MemberSignature {

	public MemberInfo(String name, String type) {
		super(name, type);
	}

	public MemberInfo(String name, String returnType, String[] paramTypes) {
		super(name, returnType, paramTypes);
	}
}
