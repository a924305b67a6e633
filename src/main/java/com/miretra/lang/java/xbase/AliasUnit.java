package com.miretra.lang.java.xbase;

import com.miretra.lang.java.classpath.ClasspathEntry;

/**
 * A class unit of the Java model graph: the view makes a class item for it, under the class that
 * encloses it (or the module it was read from, for a top-level class).
 */
public interface AliasUnit extends GraphUnit {

	/**
	 * The classpath entry (module) the class was read from, or null when not known.
	 */
	ClasspathEntry getModule();
}
