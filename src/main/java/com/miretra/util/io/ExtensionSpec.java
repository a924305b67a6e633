/*
 * A file matches when its name ends with a dot plus one of the extensions, tried in order until
 * the first hit; a directory never reaches the extension check.
 */
package com.miretra.util.io;

import java.io.File;
import java.util.Locale;

/**
 * A set of file name extensions (without the dot), optionally ignoring case, that may also accept
 * directories.
 */
public class ExtensionSpec {

	private final boolean acceptDirectories;
	private final boolean ignoreCase;
	private final String[] extensions;

	public ExtensionSpec(boolean acceptDirectories, boolean ignoreCase, String... extensions) {
		this.acceptDirectories = acceptDirectories;
		this.ignoreCase = ignoreCase;
		// The array is kept as given, not copied.
		this.extensions = extensions;
	}

	public String[] getExtensions() {
		return extensions;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return acceptDirectories;
		// With ignoreCase, both name and extension are lowered with Locale.ROOT, so "A.JAVA"
		// matches "java" whatever the default locale is.
		String name = ignoreCase ? f.getName().toLowerCase(Locale.ROOT) : f.getName();
		for (String ext : extensions) {
			String e = "." + (ignoreCase ? ext.toLowerCase(Locale.ROOT) : ext);
			if (name.endsWith(e))
				return true;
		}
		return false;
	}
}
