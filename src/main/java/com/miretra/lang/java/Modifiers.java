/*
 * Converts class file access flags into a modifier prefix by masking them and handing them to
 * java.lang.reflect.Modifier.
 */
package com.miretra.lang.java;

import java.lang.reflect.Modifier;

/**
 * Writes class file access flags as source modifiers.
 */
public final class Modifiers {

	private Modifiers() {
	}

	/**
	 * The modifier keywords followed by a space ("public static "), or "" when there are none.
	 */
	public static String toText(int modifiers) {
		// The volatile and transient bits double as bridge and varargs on methods: keep only the
		// bits that mean the same on every member.
		String text = Modifier.toString(modifiers & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE
				| Modifier.STATIC | Modifier.FINAL | Modifier.SYNCHRONIZED | Modifier.NATIVE | Modifier.ABSTRACT));
		// When no bits are kept, Modifier.toString gives "" and no stray space is added; 0x49 on a
		// bridge method keeps 0x09 and gives "public static ".
		return text.length() == 0 ? "" : text + " ";
	}
}
