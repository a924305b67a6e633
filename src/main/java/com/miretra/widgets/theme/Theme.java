package com.miretra.widgets.theme;

import javax.swing.ImageIcon;

/**
 * The look of an application: the images it is drawn with, by name.
 */
public interface Theme {

	/**
	 * The image of the given name, or null when the theme has none.
	 */
	ImageIcon getImage(String name);
}
