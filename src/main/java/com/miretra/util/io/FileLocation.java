/*
 * Keeps the path text exactly as given and builds File objects from it on demand; the parent comes
 * from File.getParent.
 */
package com.miretra.util.io;

import java.io.File;

/**
 * A location given by a file system path.
 */
public class FileLocation extends Location {

	private final String path;

	protected FileLocation(String path) {
		this.path = path;
	}

	public static FileLocation fromFile(File file) {
		return new FileLocation(file.getPath());
	}

	public static FileLocation of(String path) {
		return new FileLocation(path);
	}

	public File toFile() {
		return new File(path);
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public Location getParent() {
		String parent = new File(path).getParent();
		// A one-element path such as "a" has no parent and gives null, while "a/b" gives "a".
		return parent != null ? new FileLocation(parent) : null;
	}
}
