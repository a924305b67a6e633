/*
 * Lets a File serve as a key: equality and hashing use File.equals and File.hashCode, which
 * compare the path as written rather than the file it resolves to.
 */
package com.miretra.util.io;

import java.io.File;

/**
 * A file kept as the key of a saved item: its path and the name it is shown by.
 */
public class PersistentFile {

	private final File file;

	private PersistentFile(File file) {
		this.file = file;
	}

	public static PersistentFile forFile(File file) {
		return new PersistentFile(file);
	}

	/** The path the file is saved under. */
	public String getFileName() {
		return file.getPath();
	}

	/** The name shown for the file. */
	public String getLogicalName() {
		// Only the last path element, so two files in different folders can show the same name
		// while remaining different keys.
		return file.getName();
	}

	public File getFile() {
		return file;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PersistentFile && file.equals(((PersistentFile) o).file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public String toString() {
		return getLogicalName();
	}
}
