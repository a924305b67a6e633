/*
 * Parses a field or parameter descriptor into its array depth and, for a reference element, a
 * TypeName; anything other than that or a single primitive code is rejected. Equality and hashing
 * use the descriptor text. MethodDescriptor uses end to split a parameter list before calling of
 * on each piece.
 */
package com.miretra.lang.java;

/**
 * A field or parameter type as written in a class file descriptor ("I", "[Ljava/lang/String;").
 */
public final class TypeDescriptor {

	private final String
		descriptor;

	private final int
		dimensions;

	/** the element class for reference types, null for primitives and arrays of primitives */
	private final TypeName
		typeName;

	private TypeDescriptor(String descriptor) {
		this.descriptor = descriptor;
		int d = 0;
		// Counts the leading '[' characters: "[[I" gives dimensions 2 and the element "I".
		while (d < descriptor.length() && descriptor.charAt(d) == '[') {
			d++;
		}
		dimensions = d;
		String element = descriptor.substring(d);
		// A reference element needs at least one name character between 'L' and ';', so "L;" is
		// rejected, while "[Ljava/lang/String;" gives a TypeName for "java/lang/String".
		if (element.length() > 2 && element.charAt(0) == 'L' && element.endsWith(";")) {
			typeName = TypeName.of(null, element.substring(1, element.length() - 1));
		} else if (element.length() == 1 && "BCDFIJSZV".indexOf(element.charAt(0)) >= 0) {
			typeName = null;
		} else {
			throw new IllegalArgumentException("Bad type descriptor: " + descriptor);
		}
	}

	public static TypeDescriptor of(String descriptor) {
		return new TypeDescriptor(descriptor);
	}

	public static TypeDescriptor parse(String descriptor) {
		// Same as of: both build a new instance on every call.
		return new TypeDescriptor(descriptor);
	}

	/**
	 * Reads one type descriptor starting at pos; used by MethodDescriptor.
	 */
	static int end(String text, int pos) {
		// Skips the array markers, then moves to the ';' of a class type; a primitive ends right
		// after its single code.
		int i = pos;
		while (text.charAt(i) == '[') {
			i++;
		}
		if (text.charAt(i) == 'L') {
			i = text.indexOf(';', i);
			if (i < 0) {
				throw new IllegalArgumentException("Bad descriptor: " + text);
			}
		}
		// Returns the index just past the type, so "[Ljava/lang/String;I" read from 0 returns 19.
		return i + 1;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public boolean isPrimitive() {
		// Arrays of primitives have a null typeName too, so the dimension check keeps them out.
		return typeName == null && dimensions == 0;
	}

	public boolean isArray() {
		return dimensions > 0;
	}

	/**
	 * The class this type refers to (the element class of an array), or null for primitive types.
	 */
	public TypeName getTypeName() {
		return typeName;
	}

	public TypeName toTypeName() {
		return typeName;
	}

	/**
	 * The type as written in source: "int", "java.lang.String[]".
	 */
	public String toDisplayString() {
		StringBuilder sb = new StringBuilder();
		// Reference types print the TypeName's qualified name, and primitives look up the code
		// that follows the array markers; one "[]" is then added per dimension.
		sb.append(typeName != null ? typeName.getQualifiedName()
			: com.miretra.classref.TypeDescriptor.primitiveName(descriptor.charAt(dimensions)));
		for (int i = 0; i < dimensions; i++) {
			sb.append("[]");
		}
		return sb.toString();
	}

	public int hashCode() {
		return descriptor.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof TypeDescriptor && ((TypeDescriptor) o).descriptor.equals(descriptor);
	}

	public String toString() {
		return descriptor;
	}
}
