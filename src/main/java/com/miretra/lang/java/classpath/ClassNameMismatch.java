/*
 * Records one class file whose declared class differs from the class expected at its place on the
 * classpath, and turns that into a message for the user.
 */
package com.miretra.lang.java.classpath;

import com.miretra.lang.java.ClassRef;

/**
 * A class file that declares another class than its place on the classpath names, usually because
 * a classpath entry is not the root folder of its packages.
 */
public class ClassNameMismatch {

	private final ClassFileEntry
		entry;

	private final ClassRef
		expected,
		actual;

	public ClassNameMismatch(ClassFileEntry entry, ClassRef expected, ClassRef actual) {
		this.entry = entry;
		this.expected = expected;
		this.actual = actual;
	}

	public ClassFileEntry getEntry() {
		return entry;
	}

	public ClassRef getExpected() {
		return expected;
	}

	public ClassRef getActual() {
		return actual;
	}

	public String toString() {
		// The message names the file, the actual and expected class names, and the classpath entry
		// that holds the file.
		return "The class file " + entry + " holds " + actual.getName() + " where " + expected.getName()
			+ " was expected: check that the classpath entry " + entry.getEntry()
			+ " is the root folder of its packages.";
	}
}
