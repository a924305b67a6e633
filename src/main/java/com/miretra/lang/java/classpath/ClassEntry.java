package com.miretra.lang.java.classpath;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file held by a classpath entry.
 */
public interface ClassEntry {

	/**
	 * The classpath entry (folder or archive) holding the file.
	 */
	ClasspathEntry getEntry();

	/**
	 * The path of the file inside its entry, "a/b/C.class".
	 */
	String getPath();

	/**
	 * A new stream on the bytes; the caller closes it.
	 */
	InputStream openStream() throws IOException;
}
