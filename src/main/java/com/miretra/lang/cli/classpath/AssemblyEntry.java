/*
 * Holds one assembly file to parse; toString gives its path as it was constructed, not resolved.
 */
package com.miretra.lang.cli.classpath;

import java.io.File;

/**
 * An assembly file to parse (a .dll or .exe).
 */
public class AssemblyEntry {

	private final File
		file;

	public AssemblyEntry(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String toString() {
		return file.getPath();
	}
}
