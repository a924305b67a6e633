/*
 * Relies on File.createNewFile, which creates the file only when no file of that name exists and
 * checks and creates in one step, so two callers never receive the same file.
 */
package com.miretra.util.io;

import java.io.File;
import java.io.FileNotFoundException;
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

	/** Creates the file, empty, and returns it; a FileNotFoundException when it cannot be made. */
	public File createIn(File dir) throws FileNotFoundException {
		// Counts up from 1 with no upper bound; with prefix "run" and suffix ".log", and run1.log
		// and run2.log already present, run3.log is created.
		for (int i = 1;; i++) {
			File f = new File(dir, prefix + i + suffix);
			try {
				if (f.createNewFile())
					return f;
			} catch (IOException e) {
				// The original IOException is kept as the cause of the declared
				// FileNotFoundException.
				FileNotFoundException fnf = new FileNotFoundException("Cannot create " + f + ": " + e.getMessage());
				fnf.initCause(e);
				throw fnf;
			}
		}
	}

	public File createFile(File dir) throws IOException {
		return createIn(dir);
	}
}
