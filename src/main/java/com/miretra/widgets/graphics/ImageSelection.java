/*
 * Wraps one image as clipboard content that offers a single flavour, the standard image flavour.
 * Asking for any other flavour throws, and every request for the image flavour returns the image
 * given at construction.
 */
package com.miretra.widgets.graphics;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * An image on the clipboard: what the copy actions of the diagrams and the matrix put there.
 */
public class ImageSelection implements Transferable {

	private final Image image;

	public ImageSelection(Image image) {
		this.image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Uses the same test as isDataFlavorSupported, so the two never disagree about which
		// flavour is served.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return image;
	}
}
