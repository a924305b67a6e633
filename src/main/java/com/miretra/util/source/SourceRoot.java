/*
 * Resolves relative paths against one root. A directory root is checked first; otherwise an
 * existing file root is treated as a zip archive.
 */
package com.miretra.util.source;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * A place source files are looked up in: a directory or a source archive (zip or jar).
 */
public class SourceRoot {

	private final File root;

	public SourceRoot(File root) {
		this.root = root;
	}

	public File getFile() {
		return root;
	}

	/** The source file at the relative path, or null. */
	SourceFile find(String path) {
		// One leading '/' is dropped so the path resolves under the root; zip entry names do not
		// start with one.
		String rel = path.startsWith("/") ? path.substring(1) : path;
		if (root.isDirectory()) {
			File f = new File(root, rel);
			return f.isFile() ? new SourceFile(f) : null;
		}
		if (root.isFile()) {
			// The archive is opened for each lookup and closed again. A file that cannot be read
			// as a zip gives null.
			try (ZipFile zip = new ZipFile(root)) {
				return zip.getEntry(rel) != null ? new SourceFile(root, rel) : null;
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return root.getPath();
	}
}
