/*
 * An immutable record of a file read for the model: the entry object it came through, the file and
 * its change time, all fixed at construction without checks.
 */
package com.miretra.foundation.files;

import java.io.File;

/**
 * What is known of a file read for the model: where it came from, its path, and when it was last
 * changed.
 */
public class FileInfo {

	/** the entry (e.g. an archive entry token) the file was read through */
	public final Object source;

	public final File file;

	/** last change, in milliseconds since the epoch (-1 when unknown) */
	public final long time;

	public FileInfo(Object source, File file, long time) {
		this.source = source;
		this.file = file;
		this.time = time;
	}
}
