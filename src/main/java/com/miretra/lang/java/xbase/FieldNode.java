/*
 * A field of the model graph that stores its type as a descriptor string, whether it was read from
 * bytecode as a class reference or from storage as a descriptor. Its key is owner and name, so two
 * fields of one class with the same name share a key.
 */
package com.miretra.lang.java.xbase;

import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.bytecode.FieldRef;

import java.util.List;

/**
 * A field in the model graph.
 */
public class FieldNode extends BaseNode {

	private final String
		descriptor;

	/**
	 * A field as read from bytecode: its type by class (a primitive type by its keyword).
	 */
	public FieldNode(ClassRef owner, String name, ClassRef type) {
		super(owner, name);
		// Example: int gives "I" and long gives "J", while any other name N becomes "L" + N + ";".
		this.descriptor = descriptorOf(type.getClassName());
	}

	/**
	 * A field as stored: its type descriptor.
	 */
	public FieldNode(ClassRef owner, String name, TypeDescriptor type) {
		super(owner, name);
		this.descriptor = type.getDescriptor();
	}

	private static String descriptorOf(String className) {
		switch (className) {
			case "byte": return "B";
			case "char": return "C";
			case "double": return "D";
			case "float": return "F";
			case "int": return "I";
			case "long": return "J";
			case "short": return "S";
			case "boolean": return "Z";
			default: return "L" + className + ";";
		}
	}

	public String getDescriptor() {
		return descriptor;
	}

	public FieldRef getNameRef() {
		TypeDescriptor type = TypeDescriptor.of(descriptor);
		// The descriptor is parsed back into a class reference; when it yields no type name, its
		// display string is used as the class name.
		return new FieldRef(classRef, name,
			ClassRef.of(type.getTypeName() != null ? type.getTypeName().getPath() : type.toDisplayString()));
	}

	public Object getKey() {
		return List.of(classRef, name);
	}

	public String toString() {
		return classRef.getName() + "." + name;
	}
}
