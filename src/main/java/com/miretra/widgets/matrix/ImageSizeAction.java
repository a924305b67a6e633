/*
 * An action that checks the matrix's painted size against a pixel limit. If the image would be too
 * large, it shows an information dialog; otherwise it paints the matrix into an image and puts
 * that on the system clipboard.
 */
package com.miretra.widgets.matrix;

import com.miretra.widgets.graphics.ImageSelection;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Copies the matrix, as an image of its current cell size, to the clipboard; an image larger than
 * {@link #MAX_PIXELS} is refused with {@link #getTooLargeMessage()}.
 */
public class ImageSizeAction extends AbstractAction {

	/** The largest image (width times height) copied. */
	public static final long MAX_PIXELS = 4000L * 4000L;

	private final MatrixView matrix;

	public ImageSizeAction(MatrixView matrix) {
		super("Copy image");
		putValue(SHORT_DESCRIPTION, "Copy the matrix to the clipboard as an image");
		this.matrix = matrix;
	}

	/** The message shown when the image would be too large. */
	public String getTooLargeMessage() {
		return "The matrix is too large to copy as an image";
	}

	/** Whether the matrix at its current cell size is small enough to copy. */
	public boolean fits() {
		// The matrix is square, so the width squared is its area, and long keeps the product from
		// overflowing. For example, 250 items at cell size 20 give a side of 5000 and 25,000,000
		// pixels, over the 16,000,000 limit; 200 items give exactly 16,000,000 and fit.
		long side = matrix.getPreferredSize().width;
		return side * side <= MAX_PIXELS;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!fits()) {
			JOptionPane.showMessageDialog(matrix, getTooLargeMessage(), "Image too large", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		BufferedImage image = matrix.createImage();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
	}
}
