/*
 * Value type for one classpath file in the editor. Entries are compared by absolute file, so
 * "lib/a.jar" equals its absolute form under the working folder.
 */
package com.miretra.classpath.ui;

import java.io.File;

/**
 * A folder or archive on the classpath edited in a {@link ClasspathPanel}.
 */
public class ClasspathEntry {

	private final File
		file;

	public ClasspathEntry(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public boolean equals(Object o) {
		// Paths are not normalized, so "lib/a.jar" and "./lib/a.jar" still count as different
		// entries.
		return o instanceof ClasspathEntry && ((ClasspathEntry) o).file.getAbsoluteFile().equals(file.getAbsoluteFile());
	}

	public int hashCode() {
		return file.getAbsoluteFile().hashCode();
	}

	public String toString() {
		return file.getPath();
	}
}
