package com.miretra.util.io;

import java.io.File;
import java.io.IOException;

/**
 * Creates a new file named prefix + number + suffix in a directory, with the first number (from 1)
 * whose file does not exist yet.
 */
public class UniqueFileNamer {

	private final String prefix;
	private final String suffix;

	public UniqueFileNamer(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/** Creates the file, empty, and returns it. */
	public File createIn(File dir) throws IOException {
		for (int i = 1;; i++) {
			File f = new File(dir, prefix + i + suffix);
			if (f.createNewFile())
				return f;
		}
	}

	public File createFile(File dir) throws IOException {
		return createIn(dir);
	}
}
