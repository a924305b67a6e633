/*
 * A triangle icon in a given colour, dark grey when no colour is given.
 */
package com.miretra.widgets.icons;

import java.awt.Color;

/**
 * The drop-down mark shown beside a menu title: a small downward triangle, dark by default.
 */
public class MenuIcon extends ColorTriangleIcon {

	public MenuIcon() {
		super(Color.DARK_GRAY);
	}

	public MenuIcon(Color color) {
		super(color);
	}
}
