/*
 * Cell content that names an icon and has no node behind it.
 */
package com.miretra.foundation.layering;

/**
 * Content of a cell that shows an icon, by name.
 */
public class IconContent extends NodeContent {

	private final String iconName;

	public IconContent(String iconName) {
		super(null);
		this.iconName = iconName;
	}

	public String getIconName() {
		return iconName;
	}

	@java.lang.Override
	public boolean isEmpty() {
		// Emptiness rests on the icon name alone: null or "" is empty.
		return iconName == null || iconName.length() == 0;
	}
}
