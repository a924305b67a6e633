package com.miretra.lang.cli.parser;

import com.miretra.foundation.xb.Base;
import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.MemberRef;

/**
 * Member node keyed by MemberRef; getClassRef returns the owner, which ties members to their class
 * in counts and resolveNode.
 */
abstract public class MemberNode extends Base implements NodeKey {
	public MemberNode(MemberRef key) {
		this.key = key;
	}

	final public MemberRef getNodeKey() {
		return key;
	}
	
	@Override
	final public Object getKey() {
		return key;
	}

	/**
	 * -1 unless overridden; MethodNode returns its start line.
	 */
	public int getKind() {
		return -1;
	}
	
	/*
	 * Source file for this member, if known.
	 */
	public String getSignature(){
		return "";
	}

	
	/**
	 * The Type (owner) of this member.
	 */
	@Override
	final public ClassRef getClassRef() {
		return key.getOwner();
	}

	@Override
	public final String toString() {
		return key.toString();
	}
	
	@Override
	final public Base asBase() {
		return this;
	}

	/**
	 * Access flags of the member, in class file form (CliParser converts them).
	 */
	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	int modifiers;

	/** Used to build up the node tree. */
	public final MemberRef key;
}
