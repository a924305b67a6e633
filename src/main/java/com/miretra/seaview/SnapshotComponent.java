/*
 * Minimal contract for a named snapshot file: two openers, both failing with a checked
 * FileNotFoundException when the file is missing.
 */
package com.miretra.seaview;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A file stored with a snapshot (such as "xs-offenders.hsx"), as the headless checks read it.
 */
public interface SnapshotComponent {

	String getName();

	/**
	 * Opens the file.
	 *
	 * @throws FileNotFoundException when the repository lacks it
	 */
	InputStream openStream() throws FileNotFoundException;

	/** Same as {@link #openStream()}. */
	InputStream open() throws FileNotFoundException;
}
