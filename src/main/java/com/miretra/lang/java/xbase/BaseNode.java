/*
 * Holds what fields and methods share in the model graph: the owning class reference, the name,
 * the annotation and flag bits, the access flags and the names built from these. Subclasses supply
 * the descriptor, the reference form and the key.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.xb.XElementNode;
import com.miretra.foundation.xb.XNode;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.bytecode.MemberRef;

/**
 * A member (field or method) of a class in the model graph.
 */
public abstract class BaseNode extends XElementNode implements ModuleNode, NestedUnit {

	/** the class the member belongs to */
	final ClassRef
		classRef;

	final String
		name;

	/** bit 1 deprecated, bit 2 ignored, as read from the annotations */
	int annotations = 0;

	/** bit 1 declared in an interface, bit 2 in an annotation type, ORed with the member's own */
	int flags = 0;

	/**
	 * Set after construction through setAccess, and zero until then.
	 */
	private int
		access;

	BaseNode(ClassRef classRef, String name) {
		this.classRef = classRef;
		this.name = name;
	}

	public ClassRef getClassRef() {
		return classRef;
	}

	public XNode asNode() {
		return this;
	}

	public boolean hasAnnotation(int mask) {
		// Example: with annotations 3, masks 1 and 2 both give true; with annotations 0, every
		// mask gives false.
		return (annotations & mask) != 0;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	/**
	 * The member as a reference: its class, name and type.
	 */
	public abstract MemberRef getNameRef();

	/**
	 * The type descriptor of a field, the method descriptor of a method.
	 */
	public abstract String getDescriptor();

	public String getName() {
		return name;
	}

	/** The member's name after the dotted name of its class, "a.b.C.m". */
	public String getQualifiedName() {
		return classRef.getName() + "." + name;
	}

	public String getDisplayName(boolean fullyQualified) {
		// Without full qualification only the member name is shown, e.g. "m".
		return (fullyQualified ? classRef.getName() + "." : "") + name;
	}

	/** A member always stands inside its class. */
	public boolean isTopLevel() {
		return false;
	}
}
