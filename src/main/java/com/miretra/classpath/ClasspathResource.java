/*
 * Base for a file found under a classpath root. It keeps the owning root and the relative name;
 * subclasses supply the bytes and the disk location.
 */
package com.miretra.classpath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file (class file or resource) inside a {@link ClasspathRoot}.
 */
public abstract class ClasspathResource {

	private final ClasspathRoot
		root;

	/** the path of the resource inside its root */
	protected final String
		name;

	protected ClasspathResource(ClasspathRoot root, String name) {
		this.root = root;
		this.name = name;
	}

	public ClasspathRoot getRoot() {
		return root;
	}

	public String getName() {
		return name;
	}

	/**
	 * A new stream on the bytes; the caller closes it.
	 */
	public abstract InputStream openStream() throws IOException;

	/**
	 * The file on disk, or null for a resource inside an archive.
	 */
	public abstract File getFile();

	public abstract String getAbsolutePath();

	public abstract String toString();

	/**
	 * The folder the resource sits in on disk, else the folder holding its root.
	 */
	public File getBaseDirectory() {
		File file = getFile();
		if (file == null) {
			// For a resource inside an archive this falls back to the archive, so a class in
			// lib/a.jar gives lib. An unlocated root, which has no file, gives null.
			file = root.getFile();
		}
		return file != null ? file.getParentFile() : null;
	}
}
