/*
 * A checked exception that carries the mismatch found and uses the mismatch's text as its message,
 * so the message tells the mismatch even where the object itself is not looked at.
 */
package com.miretra.lang.java.xbase;

import com.miretra.lang.java.classpath.ClassNameMismatch;

/**
 * Stops a build whose first class files declare other classes than their places on the classpath
 * name: the classpath entry is most likely not the root folder of its packages.
 */
public class ClassNameMismatchException extends Exception {

	private final ClassNameMismatch
		mismatch;

	public ClassNameMismatchException(ClassNameMismatch mismatch) {
		super(mismatch.toString());
		this.mismatch = mismatch;
	}

	public ClassNameMismatch getMismatch() {
		return mismatch;
	}
}
