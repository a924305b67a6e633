/*
 * Holds one method's name, descriptor, access flags and declared exceptions, taken by the
 * constructor. BytecodeReaders.Reader then sets the flag bits, the references and, for methods
 * with metrics, the CodeInfo. Return and parameter types are derived from the descriptor on each
 * call.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.TypeRef;

/**
 * A method or constructor as read from a class file.
 */
public class MethodInfo {

	private final String
		name;

	private final MethodDescriptor
		descriptor;

	private final int
		access;

	private final ClassRef[]
		exceptions;

	int
		attributes;

	/**
	 * Left null by the reader when the loader gives no metrics for the method.
	 */
	CodeInfo
		code;

	final MemberRefs
		memberRefs = new MemberRefs();

	MethodInfo(String name, MethodDescriptor descriptor, int access, ClassRef[] exceptions) {
		this.name = name;
		this.descriptor = descriptor;
		this.access = access;
		this.exceptions = exceptions;
	}

	public String getName() {
		return name;
	}

	public MethodDescriptor getDescriptor() {
		return descriptor;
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
	 * The class of the return type (a primitive type or void by its keyword).
	 */
	public ClassRef getReturnType() {
		// Goes through classOf, so an array return type gives its element class.
		return BytecodeReaders.classOf(descriptor.getReturnType());
	}

	public TypeRef[] getParameterTypes() {
		TypeDescriptor[] types = descriptor.getParameterTypes();
		// A new array is built on every call, one TypeRef per parameter in descriptor order; it is
		// empty for a method without parameters.
		TypeRef[] refs = new TypeRef[types.length];
		for (int i = 0; i < types.length; i++) {
			refs[i] = new TypeRef(types[i]);
		}
		return refs;
	}

	public ClassRef[] getExceptions() {
		return exceptions;
	}

	/**
	 * The method's code, or null for an abstract or native method.
	 */
	public CodeInfo getCode() {
		return code;
	}

	/**
	 * The classes named by the method's generic signature and annotations.
	 */
	public MemberRefs getMemberRefs() {
		return memberRefs;
	}
}
