/*
 * Extends ClassMember with a method's code and reads its descriptor as a method descriptor to
 * build the label and the source-like declaration; the static tests spot constructors and static
 * initialisers by their reserved names.
 */
package com.miretra.lang.java.bytecode.model;

import com.miretra.classref.MethodDescriptor;
import com.miretra.lang.java.Modifiers;

/**
 * A method read from a class file, with the line table of its code.
 */
public class MethodInfo extends ClassMember {

	/**
	 * The constructor leaves it unset; only code in this package assigns it.
	 */
	CodeAttribute
		code;

	MethodInfo(int access, String name, String descriptor) {
		super(access, name, descriptor);
	}

	public static boolean isConstructor(MethodInfo method) {
		return "<init>".equals(method.getName());
	}

	/**
	 * Whether the method is a static initialiser.
	 */
	public static boolean isInitializer(MethodInfo method) {
		return "<clinit>".equals(method.getName());
	}

	public MethodDescriptor getMethodDescriptor() {
		return new MethodDescriptor(getDescriptor());
	}

	/**
	 * The code, or null for an abstract or native method.
	 */
	public CodeAttribute getCode() {
		return code;
	}

	/**
	 * "name(int, java.lang.String) : void".
	 */
	public String getLabel() {
		MethodDescriptor descriptor = getMethodDescriptor();
		return getName() + descriptor.getText() + " : " + descriptor.getReturnType().getText();
	}

	public String toString() {
		MethodDescriptor descriptor = getMethodDescriptor();
		// The return type comes before the name and the parameter list after it, unlike getLabel,
		// which ends with the return type.
		return Modifiers.toText(getAccess()) + descriptor.getReturnType().getText() + " " + getName()
			+ descriptor.getText();
	}
}
