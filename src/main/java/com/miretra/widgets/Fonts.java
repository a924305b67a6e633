/*
 * Two constants built once, at class load, from UIManager's label font.
 */
package com.miretra.widgets;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * The fonts of item names: the label font, and a bold one for emphasis.
 */
public final class Fonts {

	private Fonts() {
	}

	/**
	 * Falls back to 12-point plain Dialog when the look and feel has no Label.font. Fonts put into
	 * UIManager later do not change these constants.
	 */
	public static final Font DEFAULT = UIManager.getFont("Label.font") != null ? UIManager.getFont("Label.font")
			: new Font(Font.DIALOG, Font.PLAIN, 12);

	public static final Font EMPHASIZED = DEFAULT.deriveFont(Font.BOLD);

}
