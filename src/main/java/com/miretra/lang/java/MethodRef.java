/*
 * Names a class member for source line lookup. It holds either a method descriptor or a field
 * type, never both, and getSignature turns either form into display types for matching against the
 * source index.
 */
package com.miretra.lang.java;

import com.miretra.util.MemberSignature;

/**
 * A member of a class named for a source line lookup: a method with its descriptor, or a field
 * with its type.
 */
public class MethodRef {

	private final String
		name;

	private final MethodDescriptor
		method;

	private final TypeDescriptor
		fieldType;

	public MethodRef(String name, MethodDescriptor descriptor) {
		this.name = name;
		this.method = descriptor;
		// fieldType stays null for a method, which is what makes isMethod true.
		this.fieldType = null;
	}

	public MethodRef(String name, TypeDescriptor fieldType) {
		this.name = name;
		this.method = null;
		this.fieldType = fieldType;
	}

	/** The same member (see {@link com.miretra.lang.java.MemberSignature}). */
	protected MethodRef(MethodRef other) {
		this.name = other.name;
		this.method = other.method;
		this.fieldType = other.fieldType;
	}

	public String getName() {
		return name;
	}

	public boolean isMethod() {
		return method != null;
	}

	/**
	 * The {@link MethodDescriptor} of a method, the {@link TypeDescriptor} of a field.
	 */
	public Object getDescriptor() {
		return method != null ? method : fieldType;
	}

	/**
	 * The member as the source index records it: name, type and parameter types as written.
	 */
	public MemberSignature getSignature() {
		if (method == null) {
			// A field's signature is its name plus its display type, such as "java.lang.String[]".
			return new MemberSignature(name, fieldType.toDisplayString());
		}
		// For "(Ljava/lang/String;)Ljava/lang/Object;" the parameter types become
		// ["java.lang.String"] and the return type becomes "java.lang.Object".
		TypeDescriptor[] params = method.getParameterTypes();
		String[] types = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			types[i] = params[i].toDisplayString();
		}
		return new MemberSignature(name, method.getReturnType().toDisplayString(), types);
	}

	public String toString() {
		// Prints the name run into the descriptor text, for example "run()V".
		return name + getDescriptor();
	}
}
