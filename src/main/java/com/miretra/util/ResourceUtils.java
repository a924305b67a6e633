/*
 * Resolves a folder against the default class path locator alone, without the program-folder
 * overrides that ResourceOverrides.resolve adds.
 */
package com.miretra.util;

/**
 * Access to the program's built-in resources.
 */
public class ResourceUtils {

	/** The locator for a class path folder, e.g. "/images/". */
	public static ResourceLocator getResource(String path) {
		return ResourceLocator.getDefault().resolve(path);
	}
}
