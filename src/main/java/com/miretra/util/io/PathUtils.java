/*
 * Forwards every call to PathUtil under other names; resolveDir is resolveBase, with a
 * configuration file in place of the project file.
 */
package com.miretra.util.io;

import java.io.File;

/**
 * Paths in project settings (see {@link PathUtil}).
 */
public class PathUtils {

	public static String normalize(String path) {
		return PathUtil.normalize(path);
	}

	public static String relativize(File base, File file) {
		return PathUtil.relativize(base, file);
	}

	public static File resolveDir(String base, File configFile) {
		return PathUtil.resolveBase(base, configFile);
	}
}
