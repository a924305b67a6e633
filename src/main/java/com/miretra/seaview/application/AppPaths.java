/*
 * Supplies fallback folders; the default chooser folder is the working directory the JVM was
 * started in, read again on each call.
 */
package com.miretra.seaview.application;

import java.io.File;

/**
 * Folders the application falls back on when the user has chosen none.
 */
public final class AppPaths {

	private AppPaths() {
	}

	/**
	 * The folder a file chooser opens in before any folder has been used: the folder the
	 * application was started from.
	 */
	public static File getDefaultDirectory() {
		return new File(System.getProperty("user.dir"));
	}

}
