/*
 * A file repository on a local folder; getLocation returns the superclass's directory.
 */
package com.miretra.seaview;

import java.io.File;

/**
 * A repository in a local folder, as the headless operations and the publisher name it.
 */
public class LocalRepository extends FileRepository {

	public LocalRepository(ModelContext context, File directory) {
		super(context, directory);
	}

	/** The repository's folder. */
	public File getLocation() {
		return getDirectory();
	}
}
