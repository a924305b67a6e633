/*
 * Names one file of a classpath entry by its path inside the entry and hands out streams on its
 * bytes; the entry and the path are fixed at construction.
 */
package com.miretra.lang.java.classfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One file (a class file or a resource) held by a classpath entry, addressed by its path inside
 * the entry. A subclass supplies the bytes through either {@link #open()} or {@link #openStream()}.
 */
public abstract class ClassFileSource {

	private final ClasspathEntry
		entry;

	/** the path of the file inside its entry, "a/b/C.class" */
	protected final String
		path;

	protected ClassFileSource(ClasspathEntry entry, String path) {
		this.entry = entry;
		this.path = path;
	}

	/**
	 * The classpath entry (folder or archive) that holds this file.
	 */
	public ClasspathEntry getClasspathEntry() {
		return entry;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The file on disk: the file itself for a folder, the archive for an archive entry.
	 */
	public abstract File getFile();

	/**
	 * Opens a new stream on the bytes; the caller closes it.
	 */
	public InputStream openStream() throws IOException {
		// open and openStream each call the other, so a subclass overrides at least one of them
		// and the other then reaches it.
		return open();
	}

	public InputStream open() throws IOException {
		return openStream();
	}
}
