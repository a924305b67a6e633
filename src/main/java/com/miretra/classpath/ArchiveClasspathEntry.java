/*
 * Classpath root for an archive of any extension. It reuses all of EarClasspathEntry's reading and
 * adds only a close that releases the inherited zip file.
 */
package com.miretra.classpath;

import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

/**
 * An archive of any kind (jar, zip, war, ear) whose classes, and those of the archives nested in
 * it, are read once; the archive stays open until {@link #close()}.
 */
public class ArchiveClasspathEntry extends EarClasspathEntry {

	public ArchiveClasspathEntry(ClassSpace parentSpace, File file, String name) throws ZipException, IOException {
		super(parentSpace, file, name);
	}

	@Override
	public void close() {
		try {
			// An IOException on close is logged as a warning and swallowed, so closing a whole
			// class space carries on past one bad archive.
			zipFile.close();
		} catch (IOException e) {
			HeadwayLogger.warning("Non-critical error closing archive " + getFile() + ": " + e);
		}
	}
}
