/*
 * Base for a file inside a classpath entry: it gives the entry, the path, the file on disk and the
 * change time, and builds a SourceDescriptor from them for the parse cache.
 */
package com.miretra.lang.java.classpath;

import com.miretra.foundation.xb.SourceDescriptor;

import java.io.File;

/**
 * A class file (or bean definition file) of a classpath entry: a {@link DirectoryEntry} in a
 * folder or a {@link JarEntry} in an archive.
 */
public abstract class ClassFileEntry implements ClassEntry {

	private final ClasspathEntry
		entry;

	protected final String
		path;

	private SourceDescriptor
		source;

	protected ClassFileEntry(ClasspathEntry entry, String path) {
		this.entry = entry;
		this.path = path;
	}

	public ClasspathEntry getEntry() {
		return entry;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Where the file is read from on disk: the file itself in a folder, the archive for a file in
	 * an archive.
	 */
	public File getLocation() {
		return getFile();
	}

	/**
	 * The file on disk; for a file inside an archive, the archive.
	 */
	public abstract File getFile();

	/**
	 * When the file was last changed, in milliseconds.
	 */
	protected abstract long lastModified();

	/**
	 * What the parse cache knows the file by: its name and change time.
	 */
	public SourceDescriptor getSource() {
		// Made on the first call and kept: a later change to the file does not update it, and the
		// path is wrapped as a File without being resolved against the entry.
		if (source == null) {
			source = new SourceDescriptor(toString(), new File(path), lastModified());
		}
		return source;
	}
}
