/*
 * Adds a load method that is only another name for getImage, so it shares the same cache and blank
 * entries.
 */
package com.miretra.widgets.images;

import com.miretra.util.ResourceLocator;

/**
 * {@link ClasspathImageLibrary} under the name its loading callers use.
 */
public class ImageLoader extends ClasspathImageLibrary {

	public ImageLoader(ResourceLocator locator) {
		super(locator);
	}

	/** Same as {@link #getImage(String)}. */
	public ImageEntry load(String name) {
		return getImage(name);
	}
}
