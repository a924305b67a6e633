/*
 * Copies the name and the method or field descriptor of a MethodRef into a new instance; it adds
 * no state or behaviour of its own.
 */
package com.miretra.lang.java;

/**
 * A member of a class as the source viewer asks for its line: the member itself (name and
 * descriptor), found first by the line table of its bytecode, else by its signature in the
 * parsed source (see {@link MethodRef#getSignature()}).
 */
public class MemberSignature extends MethodRef {

	public MemberSignature(MethodRef member) {
		super(member);
	}
}
