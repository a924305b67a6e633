package com.miretra.lang.java.classfile;

/**
 * The classpath under the name the class model and source viewer use.
 */
public class ClassPath extends Classpath {

	public ClassPath() {
	}

	public ClassPath(Classpath other) {
		super(other);
	}
}
