/*
 * Uses the same search as SourceFinder, over SourceDirectory roots, and wraps the SourceFile found
 * in a SourceLocation. locate stops at the first directory that yields a file.
 */
package com.miretra.util.source;

import java.io.PrintStream;

/**
 * Locates the source of a class under a list of source directories (see {@link SourceFinder} for
 * the search).
 */
public class SourceLocator {

	private final SourceDirectory[] dirs;

	public SourceLocator(SourceDirectory[] dirs) {
		this.dirs = dirs;
	}

	/** The first location found, in order, or null. */
	public SourceLocation locate(String path, int dropLeading, String otherExtension, PrintStream trace,
			String tracePrefix) {
		for (SourceDirectory d : dirs) {
			SourceLocation l = locateIn(d, path, dropLeading, otherExtension, trace, tracePrefix);
			if (l != null)
				return l;
		}
		return null;
	}

	public static SourceLocation locateIn(SourceDirectory dir, String path, int dropLeading, String otherExtension,
			PrintStream trace, String tracePrefix) {
		// Calls the package-private SourceFinder.search directly, so the caller's own trace and
		// prefix are used.
		SourceFile f = SourceFinder.search(dir, path, dropLeading, otherExtension, trace, tracePrefix);
		return f != null ? new SourceLocation(f) : null;
	}
}
