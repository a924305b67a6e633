/*
 * Renders every layer the canvas camera shows into a new white RGB image sized to those layers'
 * joint bounds, so the picture covers the whole diagram whatever the current pan or zoom.
 */
package com.miretra.widgets.graph.diagram;

import com.miretra.widgets.data.DataSource;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The drawing on a diagram canvas as a picture: the whole diagram, not only the part in view.
 */
public class DiagramDataSource implements DataSource {

	private final PCanvas canvas;

	public DiagramDataSource(PCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public BufferedImage getImage() {
		PBounds all = canvas.getCamera().getUnionOfLayerFullBounds();
		// An empty drawing gives null rather than an image, since BufferedImage refuses a zero
		// size.
		if (all.isEmpty())
			return null;
		// Sizes round up; e.g. a width of 300.4 gives 301 pixels.
		int w = (int) Math.ceil(all.getWidth()), h = (int) Math.ceil(all.getHeight());
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		// Moves the bounds' top-left corner to pixel 0,0; e.g. bounds starting at 20,44 paint from
		// the image corner.
		g.translate(-all.getX(), -all.getY());
		PPaintContext context = new PPaintContext(g);
		// Only layers are painted, so camera children such as the title label stay out of the
		// picture.
		for (Object layer : canvas.getCamera().getLayersReference())
			((PLayer) layer).fullPaint(context);
		g.dispose();
		return image;
	}
}
