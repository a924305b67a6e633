/*
 * Holds the class a bytecode reference points at and gives it value equality, so MemberRefs can
 * drop duplicates.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;

/**
 * A reference made by bytecode to a class; {@link FieldRef} and {@link MethodRef} name a member of
 * it as well.
 */
public class MemberRef {

	private final ClassRef
		owner;

	public MemberRef(ClassRef owner) {
		this.owner = owner;
	}

	public ClassRef getOwner() {
		return owner;
	}

	public int hashCode() {
		return owner.hashCode();
	}

	public boolean equals(Object o) {
		// The exact class check keeps a plain class reference unequal to a FieldRef or MethodRef
		// with the same owner.
		return o != null && o.getClass() == MemberRef.class && ((MemberRef) o).owner.equals(owner);
	}

	public String toString() {
		return owner.toString();
	}
}
