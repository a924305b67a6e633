package com.miretra.widgets.images;

/**
 * Images found by name, such as the product logo.
 */
public interface ImageLibrary {

	/** The image of the name; a blank placeholder when there is no such image. */
	ImageEntry getImage(String name);
}
