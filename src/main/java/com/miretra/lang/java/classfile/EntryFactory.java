/*
 * Creates every classpath entry as a JarArchive, whatever the given file.
 */
package com.miretra.lang.java.classfile;

import java.io.File;

public class EntryFactory {
	
	public static ClasspathEntry create(Classpath classpath, String name, File file, String group) {
		return new JarArchive(classpath, name, file, group);
	}

}
