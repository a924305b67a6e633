package com.miretra.widgets.data;

import java.awt.image.BufferedImage;

/**
 * Something a view shows that its actions can copy or export: here, as a picture.
 */
public interface DataSource {

	/** A picture of what is shown, or null when nothing is. */
	BufferedImage getImage();
}
