/*
 * Wraps a member reference for the source viewer. isMethod and toString pass straight through to
 * it, and getSignature builds a new MemberSignature on each call.
 */
package com.miretra.lang.java.view;

import com.miretra.lang.java.MemberSignature;
import com.miretra.lang.java.MethodRef;

/**
 * The method or field a {@link MemberNode} stands for, as the source viewer looks it up.
 */
public final class MemberInfo {

	private final MethodRef member;

	MemberInfo(MethodRef member) {
		this.member = member;
	}

	public boolean isMethod() {
		return member.isMethod();
	}

	/** The member as the source viewer asks for its line. */
	public MemberSignature getSignature() {
		return new MemberSignature(member);
	}

	@Override
	public String toString() {
		return member.toString();
	}
}
