/*
 * Provides the path rules project files follow: separators are turned into "/", file paths are
 * made relative to a base directory, and that base is resolved from a stored value and the project
 * file's folder.
 */
package com.miretra.util.io;

import java.io.File;
import java.nio.file.Path;

/**
 * Paths in project files: stored with '/' separators, relative to a base directory where possible.
 */
public class PathUtil {

	/** A path given on the command line in place of the project's (see {@link SystemOverrides}). */
	public static String getOverride(String key) {
		return SystemOverrides.get(key);
	}

	/** The path with '/' as separator. */
	public static String normalize(String path) {
		// A null path stays null.
		return path != null ? path.replace('\\', '/') : null;
	}

	/** The path of the file relative to the base directory, or its absolute path on another root. */
	public static String relativize(File base, File file) {
		try {
			// Both paths are made absolute and normalized first, so "." and ".." steps do not skew
			// the result; with base /p, the file /p/src/A.java gives "src/A.java" and /q/x gives
			// "../q/x", written with the platform's separator.
			Path b = base.getAbsoluteFile().toPath().normalize();
			Path f = file.getAbsoluteFile().toPath().normalize();
			return b.relativize(f).toString();
		} catch (IllegalArgumentException e) {
			return file.getAbsolutePath();
		}
	}

	/**
	 * The base directory a project's relative paths start from: the given base if absolute, else
	 * that base under the project file's folder, or the folder itself when there is no base.
	 * Null when neither is known.
	 */
	public static File resolveBase(String base, File projectFile) {
		File folder = projectFile != null ? projectFile.getAbsoluteFile().getParentFile() : null;
		// a project saves a base equal to its own folder as this placeholder (see AbstractProject)
		if (base == null || base.isEmpty() || "const(THIS_FILE)".equals(base))
			return folder;
		// For example, base "src" with project /p/app.prj gives /p/src, and "/opt/x" stays /opt/x;
		// with no project file, a relative base is returned as it is and so resolves against the
		// working directory.
		File b = new File(base);
		if (b.isAbsolute() || folder == null)
			return b;
		return new File(folder, base);
	}

	/**
	 * Gives the same result as resolveBase.
	 */
	public static File resolve(String base, File projectFile) {
		return resolveBase(base, projectFile);
	}
}
