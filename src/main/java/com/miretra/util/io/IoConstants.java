/*
 * Reads only the six listed names from the JVM system properties; every other name resolves to
 * null even when such a property exists, so templates cannot reach other properties through it.
 */
package com.miretra.util.io;

import java.util.Arrays;
import java.util.List;

/**
 * Values of the platform's file system that a command template may refer to by name:
 * file.separator, path.separator, line.separator, java.io.tmpdir, user.home and user.dir.
 */
public class IoConstants {

	private static final List<String> NAMES = Arrays.asList("file.separator", "path.separator", "line.separator",
			"java.io.tmpdir", "user.home", "user.dir");

	/** The value of the named constant, or null for any other name. */
	public static Object resolve(String name) {
		return NAMES.contains(name) ? System.getProperty(name) : null;
	}
}
