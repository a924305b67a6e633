/*
 * Holds one class as BytecodeReaders.Reader builds it. The constructor takes the name, supertypes
 * and access flags, and the reader then fills the package-private annotations, fields, methods and
 * class-level references. Members are read back by index in the order the loader reported them.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * A class as read from a class file: its name, supertypes, members and the references of the class
 * itself (generic signature, annotations).
 */
public class ClassInfo {

	private final ClassRef
		classRef,
		superclass;

	private final ClassRef[]
		interfaces;

	private final int
		access;

	/**
	 * Set by the reader after construction from the loader's flags.
	 */
	int
		annotations;

	final List<MethodInfo>
		methods = new ArrayList<>();

	final List<FieldInfo>
		fields = new ArrayList<>();

	final MemberRefs
		memberRefs = new MemberRefs();

	ClassInfo(ClassRef classRef, ClassRef superclass, ClassRef[] interfaces, int access) {
		this.classRef = classRef;
		this.superclass = superclass;
		this.interfaces = interfaces;
		this.access = access;
	}

	/**
	 * The class declared by the file, in the module being read.
	 */
	public ClassRef getClassRef() {
		return classRef;
	}

	/**
	 * Null for java.lang.Object and module-info.
	 */
	public ClassRef getSuperclass() {
		return superclass;
	}

	public ClassRef[] getInterfaces() {
		// Returns the array itself, not a copy; when the reader built it, the array is empty
		// rather than null.
		return interfaces;
	}

	public boolean isInterface() {
		// ACC_INTERFACE is set for interfaces and annotation types alike.
		return (access & Opcodes.ACC_INTERFACE) != 0;
	}

	public int getAccess() {
		return access;
	}

	/**
	 * Bit 1: deprecated, bit 2: marked to be ignored.
	 */
	public int getAnnotations() {
		return annotations;
	}

	public MemberRefs getMemberRefs() {
		return memberRefs;
	}

	public int getMethodCount() {
		return methods.size();
	}

	public MethodInfo getMethod(int i) {
		return methods.get(i);
	}

	public int getFieldCount() {
		return fields.size();
	}

	public FieldInfo getField(int i) {
		return fields.get(i);
	}
}
