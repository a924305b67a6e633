/*
 * Wraps a model method for source line lookup and converts its descriptor string to a
 * MethodDescriptor on every getDescriptor call.
 */
package com.miretra.lang.java.bytecode.info;

import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.bytecode.model.CodeAttribute;

/**
 * A method of a {@link ClassFile}.
 */
public class MethodInfo {

	private final com.miretra.lang.java.bytecode.model.MethodInfo
		method;

	MethodInfo(com.miretra.lang.java.bytecode.model.MethodInfo method) {
		this.method = method;
	}

	public String getName() {
		return method.getName();
	}

	public MethodDescriptor getDescriptor() {
		return MethodDescriptor.of(method.getDescriptor());
	}

	/**
	 * The code, or null for an abstract or native method.
	 */
	public CodeAttribute getCodeAttribute() {
		// The model's code attribute, holding line numbers in the order ASM visited them.
		return method.getCode();
	}
}
