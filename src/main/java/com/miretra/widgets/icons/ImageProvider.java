/*
 * An image library over one resource root, adding nothing to the classpath library it extends:
 * images are found by name and kept after first use.
 */
package com.miretra.widgets.icons;

import com.miretra.util.ResourceLocator;
import com.miretra.widgets.images.ClasspathImageLibrary;

/**
 * The images of a folder of resources (e.g. "/images/"), by name, for painters that draw
 * outside a window.
 */
public class ImageProvider extends ClasspathImageLibrary {

	public ImageProvider(ResourceLocator root) {
		super(root);
	}
}
