/*
 * Searches source roots in order for a relative path, trying the path as given, then with its
 * extension swapped, then with leading folders dropped. The static search is shared with
 * SourceLocator. When a trace is given, each root and path tried is printed to it.
 */
package com.miretra.util.source;

import java.io.PrintStream;

/**
 * Finds the source file of a class under a list of source roots. A search may drop leading
 * elements of the path (e.g. a folder named after the module) up to a given number, and may try
 * another extension; what is tried is written to a trace when one is given.
 */
public class SourceFinder {

	private final SourceRoot[] roots;
	private final PrintStream trace;

	public SourceFinder(SourceRoot[] roots) {
		this(roots, null);
	}

	public SourceFinder(SourceRoot[] roots, PrintStream trace) {
		this.roots = roots;
		this.trace = trace;
	}

	/** The first source found under the roots, in order, or null. */
	public SourceFile find(String path, int dropLeading, String otherExtension, String tracePrefix) {
		for (SourceRoot root : roots) {
			SourceFile f = search(root, path, dropLeading, otherExtension, trace, tracePrefix);
			if (f != null)
				return f;
		}
		return null;
	}

	public static SourceFile findIn(SourceRoot root, String path, int dropLeading, String otherExtension,
			String tracePrefix) {
		return search(root, path, dropLeading, otherExtension, null, tracePrefix);
	}

	static SourceFile search(SourceRoot root, String path, int dropLeading, String otherExtension, PrintStream trace,
			String tracePrefix) {
		String p = path;
		// Runs at most dropLeading+1 times, and fewer when no '/' is left to cut. With dropLeading
		// 1, "mod/com/A.java" is tried first, then "com/A.java".
		for (int dropped = 0; p != null && dropped <= dropLeading; dropped++) {
			SourceFile f = attempt(root, p, trace, tracePrefix);
			// The extension is everything from the last dot. A dot at index 0 does not count, so
			// ".java" alone is never rewritten. With ".kt" as otherExtension, "com/A.java" also
			// tries "com/A.kt".
			if (f == null && otherExtension != null && p.lastIndexOf('.') > 0)
				f = attempt(root, p.substring(0, p.lastIndexOf('.')) + otherExtension, trace, tracePrefix);
			if (f != null)
				return f;
			// Searching from index 1 skips a leading '/', so "/mod/A.java" drops to "A.java".
			int slash = p.indexOf('/', 1);
			p = slash < 0 ? null : p.substring(slash + 1);
		}
		return null;
	}

	private static SourceFile attempt(SourceRoot root, String path, PrintStream trace, String tracePrefix) {
		if (trace != null)
			trace.println((tracePrefix != null ? tracePrefix : "") + root + "/" + path);
		return root.find(path);
	}
}
