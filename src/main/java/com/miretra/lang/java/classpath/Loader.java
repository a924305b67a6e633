package com.miretra.lang.java.classpath;

/**
 * Receives the class files (and bean definition files) a classpath entry holds, as the entry
 * loads.
 */
public interface Loader {

	/**
	 * A class file, by its class name in internal form ("a/b/C").
	 */
	void loadClass(String className, ClassFileEntry entry);

	/**
	 * Any other file the entry keeps, by its name.
	 */
	void loadResource(String name, ClassFileEntry entry);
}
