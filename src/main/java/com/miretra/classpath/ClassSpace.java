/*
 * Ordered list of classpath roots built from a path string. create splits the string, createRoot
 * picks a root type for each entry from what is on disk, and the roots are kept in insertion
 * order. open and close are passed to every root in that order, and getUnlocatedRoots picks out
 * the entries that were not found.
 */
package com.miretra.classpath;

import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The roots (folders and archives) that classes are looked up in, in order.
 */
public class ClassSpace {

	/** whether archives nested in archives are read too */
	public boolean
		cascade = true;

	private final List<ClasspathRoot>
		roots = new ArrayList<>();

	/**
	 * Makes a class space from a path list separated by the platform path separator. Relative
	 * paths are taken against base (the working folder when null). A path that names nothing on
	 * disk is kept as an {@link UnlocatedEntry} and reported in the log.
	 */
	public static ClassSpace create(String pathList, File base) throws IOException {
		ClassSpace space = new ClassSpace();
		StringTokenizer tokens = new StringTokenizer(pathList, File.pathSeparator);
		while (tokens.hasMoreTokens()) {
			// Tokens are trimmed and empty ones skipped, so with ";" as the separator "a.jar;
			// ;lib" yields two roots.
			String path = tokens.nextToken().trim();
			if (path.length() > 0) {
				space.addRoot(space.createRoot(path, base));
			}
		}
		return space;
	}

	/**
	 * A folder gives a {@link DirectoryEntry}, an ear or war an {@link EarClasspathEntry}, any
	 * other file a {@link JarClasspathEntry}.
	 */
	public ClasspathRoot createRoot(String path, File base) throws IOException {
		File file = new File(path);
		if (!file.isAbsolute() && base != null) {
			file = new File(base, path);
		}
		if (!file.exists()) {
			HeadwayLogger.warning("Classpath entry not found: " + file.getAbsolutePath());
			// The unlocated root keeps the path as written, not the resolved file.
			return new UnlocatedEntry(this, path);
		}
		if (file.isDirectory()) {
			return new DirectoryEntry(this, file, path);
		}
		// The extension test is case-insensitive, so APP.WAR is read as an ear-style archive.
		String lower = file.getName().toLowerCase();
		if (lower.endsWith("." + EarClasspathEntry.EAR_TYPE) || lower.endsWith(".war")) {
			return new EarClasspathEntry(this, file, path);
		}
		return new JarClasspathEntry(this, file, path);
	}

	public void addRoot(ClasspathRoot root) {
		roots.add(root);
	}

	public int getRootCount() {
		return roots.size();
	}

	public ClasspathRoot getRoot(int i) {
		return roots.get(i);
	}

	/**
	 * The roots that name nothing on disk.
	 */
	public List<ClasspathRoot> getUnlocatedRoots() {
		// A new list on each call; changing it leaves the roots untouched.
		List<ClasspathRoot> missing = new ArrayList<>();
		for (ClasspathRoot root : roots) {
			if (root instanceof UnlocatedEntry) {
				missing.add(root);
			}
		}
		return missing;
	}

	public void open() throws IOException {
		// If one root fails to open, the exception stops the loop: later roots stay unopened and
		// earlier ones stay open.
		for (ClasspathRoot root : roots) {
			root.open();
		}
	}

	public void close() {
		for (ClasspathRoot root : roots) {
			root.close();
		}
	}
}
