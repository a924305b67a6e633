/*
 * Builds a class-file classpath from a project classpath, keeping the entry order and the modules.
 */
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

	/**
	 * The class files of a project's classpath: an entry for each of its folders and archives, in
	 * order, with its module.
	 */
	public static ClassPath of(com.miretra.lang.java.classpath.Classpath projectClasspath) {
		ClassPath classPath = new ClassPath();
		for (int i = 0; i < projectClasspath.size(); i++) {
			com.miretra.lang.java.classpath.ClasspathEntry entry = projectClasspath.getEntry(i);
			// Entries with no file are skipped; each file is passed as a File, so
			// Classpath.createEntry picks a folder or archive entry for it.
			if (entry.getFile() != null)
				classPath.add(entry.getFile(), entry.getModule());
		}
		return classPath;
	}
}
