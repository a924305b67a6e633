/*
 * Type descriptor whose string is checked on construction and then read by counting leading '['
 * characters for array dimensions. The rest is either a primitive letter or an L...; class name.
 */
package com.miretra.classref;

/**
 * A field or parameter type descriptor ("I", "[Ljava/lang/String;").
 */
public class TypeDescriptor extends MemberDescriptor {

	public TypeDescriptor(String descriptor) {
		super(descriptor);
		// Validation only: end throws IllegalArgumentException unless a well-formed type starts at
		// index 0.
		end(descriptor, 0);
	}

	/**
	 * The end of the type descriptor that starts at pos.
	 */
	static int end(String text, int pos) {
		int i = pos;
		while (i < text.length() && text.charAt(i) == '[') {
			i++;
		}
		if (i >= text.length()) {
			throw new IllegalArgumentException("Bad type descriptor: " + text);
		}
		if (text.charAt(i) == 'L') {
			// For an object type the end is just past the ';', so "[[Ljava/lang/String;" read from
			// 0 returns 20.
			i = text.indexOf(';', i);
			if (i < 0) {
				throw new IllegalArgumentException("Bad type descriptor: " + text);
			}
		} else if ("BCDFIJSZV".indexOf(text.charAt(i)) < 0) {
			throw new IllegalArgumentException("Bad type descriptor: " + text);
		}
		return i + 1;
	}

	public boolean isPrimitive() {
		// Only a bare letter is one character long, so "I" is primitive and "[I" is not.
		return descriptor.length() == 1;
	}

	/**
	 * The class of an object or array type (the element class), or null for primitive types.
	 */
	public ClassName getClassName() {
		// The '[' characters all lead, so lastIndexOf plus one is the element start; with no '['
		// it is 0.
		int start = descriptor.lastIndexOf('[') + 1;
		return descriptor.charAt(start) == 'L'
			? ClassName.forInternalName(descriptor.substring(start + 1, descriptor.length() - 1))
			: null;
	}

	/**
	 * The type as written in source: "int", "java.lang.String[]".
	 */
	public String getText() {
		int dims = descriptor.lastIndexOf('[') + 1;
		StringBuilder sb = new StringBuilder();
		String primitive = primitiveName(descriptor.charAt(dims));
		// For "[[Ljava/lang/String;" this takes java/lang/String, turns the slashes into dots and
		// then appends [] twice.
		sb.append(primitive != null ? primitive : descriptor.substring(dims + 1, descriptor.length() - 1).replace('/', '.'));
		for (int i = 0; i < dims; i++) {
			sb.append("[]");
		}
		return sb.toString();
	}

	/**
	 * The source keyword of a primitive type's descriptor letter ('I' gives "int"), null for other letters.
	 */
	public static String primitiveName(char letter) {
		switch (letter) {
			case 'B': return "byte";
			case 'C': return "char";
			case 'D': return "double";
			case 'F': return "float";
			case 'I': return "int";
			case 'J': return "long";
			case 'S': return "short";
			case 'Z': return "boolean";
			case 'V': return "void";
			default: return null;
		}
	}
}
