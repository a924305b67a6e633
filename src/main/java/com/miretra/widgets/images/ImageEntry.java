/*
 * Holds one icon and makes its greyed version on the first request for it, then keeps that version
 * for later calls.
 */
package com.miretra.widgets.images;

import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * An image of a library, shown as an icon in its normal or its disabled (greyed) look.
 */
public class ImageEntry {

	private final ImageIcon icon;

	private ImageIcon disabled;

	ImageEntry(ImageIcon icon) {
		this.icon = icon;
	}

	/** A blank 16 by 16 image standing for a missing one. */
	static ImageEntry blank() {
		return new ImageEntry(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
	}

	/**
	 * Synchronized, so the greyed icon is built only once even with concurrent callers.
	 */
	public synchronized ImageIcon getIcon(boolean disabledLook) {
		if (!disabledLook) {
			return icon;
		}
		if (disabled == null) {
			// Built from the normal image through Swing's disabled-image filter.
			disabled = new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
		}
		return disabled;
	}
}
