/*
 * Names a method by owner, name and descriptor, together with whether the reference counts as a
 * direct call, as collected into MemberRefs from bytecode.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.MethodDescriptor;

/**
 * A reference to a method. A direct call (a constructor, private, static or super call) names the
 * very method run; any other call may run an override.
 */
public class MethodRef extends MemberRef {

	private final String
		name;

	private final MethodDescriptor
		descriptor;

	private final boolean
		direct;

	public MethodRef(ClassRef owner, String name, MethodDescriptor descriptor, boolean direct) {
		super(owner);
		this.name = name;
		this.descriptor = descriptor;
		this.direct = direct;
	}

	public String getName() {
		return name;
	}

	public MethodDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isDirect() {
		return direct;
	}

	public int hashCode() {
		// Hashes owner and name only, so overloads share a bucket. equals also weighs descriptor
		// and the direct flag, so the same method reached directly and indirectly stays as two
		// entries in a MemberRefs set.
		return getOwner().hashCode() * 31 + name.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof MethodRef)) {
			return false;
		}
		MethodRef ref = (MethodRef) o;
		return getOwner().equals(ref.getOwner()) && name.equals(ref.name) && descriptor.equals(ref.descriptor)
			&& direct == ref.direct;
	}

	public String toString() {
		return getOwner() + "." + name + descriptor;
	}
}
