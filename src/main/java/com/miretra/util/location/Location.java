/*
 * Wraps one installation directory as an immutable value that prints as its path.
 */
package com.miretra.util.location;

import java.io.File;

/**
 * The directory something is installed in.
 */
public class Location {

	private final File directory;

	public Location(File directory) {
		this.directory = directory;
	}

	public File getDirectory() {
		return directory;
	}

	@Override
	public String toString() {
		// getPath gives the path as it was passed in, without making it absolute.
		return directory.getPath();
	}
}
