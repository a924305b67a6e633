/*
 * Resolves a class path folder against the default resource locator, giving where node images are
 * loaded from.
 */
package com.miretra.util;

/**
 * Where the images used to place nodes on a diagram are found.
 */
public class AbstractNodePlacer {

	/** The locator for a class path folder of images, e.g. "/images/". */
	public static ResourceLocator getResourceBase(String path) {
		return ResourceLocator.getDefault().resolve(path);
	}
}
