/*
 * A static helper that turns a directory into a ResourceLocator, passing null as the second
 * argument to forDirectory.
 */
package com.miretra.util;

import java.io.File;

/**
 * Locators for resource folders on disk.
 */
public class s {

	/** The resources held in a directory, e.g. the icons of the installed flavors. */
	public static ResourceLocator a(File dir) {
		return ResourceLocator.forDirectory(dir, null);
	}
}
