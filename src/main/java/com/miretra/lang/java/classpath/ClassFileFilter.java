/*
 * Accepts folders only, so a file chooser with this filter shows and selects nothing but
 * directories.
 */
package com.miretra.lang.java.classpath;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooses folders searched for class files; the loader tells the kinds of search apart by the filter.
 */
class ClassFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory();
	}

	public String getDescription() {
		return "Directories containing .class files";
	}
}
