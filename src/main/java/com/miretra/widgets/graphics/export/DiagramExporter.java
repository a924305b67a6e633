/*
 * Renders the full bounds of a Piccolo canvas's layer into an RGB image at scale one, padded by a
 * margin on every side, and writes it as PNG to a stream. writeTo builds a fresh image on every
 * call through createImage, which other code can also call to get the image alone.
 */
package com.miretra.widgets.graphics.export;

import com.miretra.widgets.export.ReportExporter;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Exports the whole of a diagram shown on a canvas as a PNG image.
 */
public class DiagramExporter extends ReportExporter {

	private static final int MARGIN = 10;

	private final PCanvas canvas;

	public DiagramExporter(PCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public String getName() {
		return "Diagram as PNG image";
	}

	@Override
	public String getFileExtension() {
		return "png";
	}

	/** The whole content of the canvas, at full size on white. */
	public BufferedImage createImage() {
		PBounds all = canvas.getLayer().getFullBoundsReference();
		// The size is rounded up, padded on both sides and kept at least 1, so an image can be
		// made even for empty content. A layer 300.4 wide gives 301 + 20 = 321 pixels.
		int w = Math.max(1, (int) Math.ceil(all.getWidth()) + 2 * MARGIN);
		int h = Math.max(1, (int) Math.ceil(all.getHeight()) + 2 * MARGIN);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		// TYPE_INT_RGB has no alpha, so the whole image is filled white before anything is
		// painted.
		g.fillRect(0, 0, w, h);
		g.setFont(canvas.getFont());
		// Moves the content's top-left corner to (MARGIN, MARGIN), wherever the layer's origin
		// lies.
		g.translate(MARGIN - all.getX(), MARGIN - all.getY());
		canvas.getLayer().fullPaint(new PPaintContext(g));
		g.dispose();
		return image;
	}

	@Override
	public void writeTo(OutputStream out) {
		try {
			ImageIO.write(createImage(), "png", out);
		} catch (IOException e) {
			// writeTo declares no checked exception, so write failures are rethrown unchecked.
			throw new UncheckedIOException(e);
		}
	}
}
