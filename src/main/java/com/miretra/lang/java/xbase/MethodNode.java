/*
 * A method of the model graph, keyed by owner, name and descriptor so that overloads stay
 * distinct. Its code metrics are package-visible fields, and toString appends the descriptor to
 * the dotted name.
 */
package com.miretra.lang.java.xbase;

import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.bytecode.MethodRef;

import java.util.List;

/**
 * A method or constructor in the model graph, with the size and complexity of its code.
 */
public class MethodNode extends BaseNode {

	private final MethodDescriptor
		descriptor;

	/** code length in bytes */
	int fullSize = 0;

	/** cyclomatic complexity, extended complexity and number of instructions */
	int cc = 0, ccx = 0, ni = 0;

	public MethodNode(ClassRef owner, String name, MethodDescriptor descriptor) {
		super(owner, name);
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor.getDescriptor();
	}

	public MethodDescriptor getMethodDescriptor() {
		return descriptor;
	}

	public MethodRef getNameRef() {
		return new MethodRef(classRef, name, descriptor, true);
	}

	public Object getKey() {
		return List.of(classRef, name, descriptor);
	}

	public String toString() {
		return classRef.getName() + "." + name + descriptor;
	}
}
