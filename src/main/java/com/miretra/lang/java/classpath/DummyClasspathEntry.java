/*
 * A placeholder entry that only names a module. It has no file, so a ClasspathReader skips it
 * without a warning, and every lookup finds nothing.
 */
package com.miretra.lang.java.classpath;

import com.miretra.util.io.FileLocation;

import java.io.File;

/**
 * Stands for a module that has no classpath entries: it names the module and holds no files, so
 * it has no file or location.
 */
public class DummyClasspathEntry extends ClasspathEntry {

	public DummyClasspathEntry(Classpath owner, String moduleName, String label) {
		super(owner, moduleName, label);
	}

	public File getFile() {
		return null;
	}

	public FileLocation getLocation() {
		return null;
	}

	public String toString() {
		// The label is its only display text.
		return label;
	}

	/**
	 * Holds nothing, so hands nothing to the loader.
	 */
	public void load(Loader loader, boolean reload) {
	}

	public ClassEntry findClass(String className) {
		return null;
	}
}
