/*
 * A TypeNode named by the member's declaring type that also keeps the member reference. Lookups by
 * type therefore find the declaring class's source, and getMethodInfo tells which member to go to.
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.lang.java.MethodRef;
import com.miretra.lang.java.TypeName;

/**
 * An item of the Java view that stands for a method or field; it is a {@link TypeNode} of its
 * declaring type, so the source viewer opens that type's source at the member.
 */
public class MemberNode extends TypeNode {

	private final MethodRef member;

	public MemberNode(NodeKey key, TypeName declaringType, MethodRef member) {
		super(key, declaringType);
		this.member = member;
	}

	/** The method (name and descriptor) or field this item stands for. */
	public MemberInfo getMethodInfo() {
		// A new wrapper on each call, around the same stored reference.
		return new MemberInfo(member);
	}

}
