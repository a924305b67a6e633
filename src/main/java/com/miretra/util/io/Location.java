/*
 * Identity rests on the path text alone: two locations are equal when their paths match exactly,
 * whatever their subclasses are, and the name is always derived from the path, never stored.
 */
package com.miretra.util.io;

import java.io.File;

/**
 * Where something (a class folder, an archive, a source) lives: a path whose last element is its
 * name and which may have a parent location.
 */
public abstract class Location {

	/** The location of a file or directory. */
	public static Location forFile(File file) {
		return FileLocation.fromFile(file);
	}

	/** A location known only by name (e.g. a class path entry that was not found). */
	public static Location forName(String name) {
		return FileLocation.of(name);
	}

	/** The full path. */
	public abstract String getPath();

	/** The last element of the path. */
	public String getName() {
		// Backslashes count as separators too, and one trailing slash is dropped, so
		// "C:\lib\a.jar" gives "a.jar" and "lib/dir/" gives "dir".
		String p = getPath().replace('\\', '/');
		// The length check keeps a lone "/" whole; that path then yields the empty name.
		if (p.endsWith("/") && p.length() > 1)
			p = p.substring(0, p.length() - 1);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** The enclosing location, or null at the top. */
	public abstract Location getParent();

	@Override
	public boolean equals(Object o) {
		return o instanceof Location && getPath().equals(((Location) o).getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public String toString() {
		return getPath();
	}
}
