/*
 * Filters a file chooser down to folders and to archive files, judged by suffix alone.
 */
package com.miretra.lang.java.classpath;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Archives holding class files; folders are shown to move through.
 */
class ArchiveFileFilter extends FileFilter {

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		// Lower-casing makes the suffix test case-insensitive, so LIB.JAR passes too.
		String name = f.getName().toLowerCase();
		return name.endsWith(".jar") || name.endsWith(".ear") || name.endsWith(".war") || name.endsWith(".zip")
			|| name.endsWith(".sar") || name.endsWith(".hpi") || name.endsWith(".rar");
	}

	public String getDescription() {
		return "Archives (*.jar, *.war, *.ear, *.zip) containing .class files";
	}
}
