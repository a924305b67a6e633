/*
 * Base for one entry of a class space, keeping its owning space and the path it was made from.
 * Subclasses say where the entry is on disk, add their classes to a ClassMap and look up resources
 * by path.
 */
package com.miretra.classpath;

import com.miretra.util.io.Location;

import java.io.File;
import java.io.IOException;

/**
 * One root of a {@link ClassSpace}: a folder or archive of class files, or a path that names
 * nothing on disk.
 */
public abstract class ClasspathRoot {

	protected final ClassSpace
		parentSpace;

	/** the path this root was made from */
	protected final String
		name;

	protected ClasspathRoot(ClassSpace parentSpace, String name) {
		this.parentSpace = parentSpace;
		this.name = name;
	}

	public ClassSpace getParentSpace() {
		return parentSpace;
	}

	public String getName() {
		return name;
	}

	/**
	 * The folder or archive, or null when the root names nothing on disk.
	 */
	public abstract File getFile();

	public abstract Location getSource();

	public abstract String toString();

	/**
	 * Adds the classes (and bean definition files) of this root to the map.
	 */
	public abstract void populate(ClassMap classMap, boolean cascade) throws IOException;

	/**
	 * The resource at a path inside this root ("a/b/C.class"), or null.
	 */
	public abstract ClasspathResource getEntry(String path);

	public ClasspathResource findResource(String path) {
		// Lookups go straight to getEntry unless a subclass overrides this to search further.
		return getEntry(path);
	}

	/**
	 * Folders hold nothing open; archives open their file here.
	 */
	public void open() throws IOException {
	}

	/**
	 * Does nothing by default; roots that hold files open override it.
	 */
	public void close() {
	}
}
