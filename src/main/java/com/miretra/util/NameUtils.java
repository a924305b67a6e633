/*
 * Strips the package from a class name.
 */
package com.miretra.util;

/**
 * Short names of objects' classes.
 */
public class NameUtils {

	/** The simple name of the object's class (the class itself if given a Class). */
	public static String getShortName(Object o) {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		String name = c.getName();
		// Nested classes keep their $ part, and with no package lastIndexOf is -1, so the whole
		// name is kept.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
