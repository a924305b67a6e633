/*
 * A recent-projects entry for one project file. It is stored as "file:" followed by the path, and
 * compared by absolute path.
 */
package com.miretra.seaview;

import java.io.File;

/**
 * A project file as an entry of the recent-projects list.
 */
public class FileModelFactory extends ModelFactory {

	private final File file;

	public FileModelFactory(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toOptionString() {
		// The path is written as given, whether relative or absolute.
		return FILE_PREFIX + file.getPath();
	}

	@Override
	public String getDisplayName() {
		return file.getName();
	}

	@Override
	public boolean equals(Object o) {
		// Comparing absolute files makes "p.xml" equal to the same file given with its full path
		// in the working folder.
		return o instanceof FileModelFactory && ((FileModelFactory) o).file.getAbsoluteFile().equals(file.getAbsoluteFile());
	}

	@Override
	public int hashCode() {
		// Hashes the absolute file, matching equals.
		return file.getAbsoluteFile().hashCode();
	}
}
