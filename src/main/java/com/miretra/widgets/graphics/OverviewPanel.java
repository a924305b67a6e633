/*
 * Draws a shrunken copy of a Piccolo canvas's layer into a square in the lower right corner of
 * this component, outlines the camera's view bounds over it, and moves the camera when the square
 * is clicked or dragged. area() works out the square from the collapsed flag. contains() limits
 * mouse hits to that square, so the rest of the component passes events through to the canvas.
 * Painting and clicks share one mapping, toOverview, from layer coordinates to the square, so a
 * click lands where the drawn content is. The collapsed flag is the only state; it shrinks the
 * square and turns off both content painting and navigation.
 */
package com.miretra.widgets.graphics;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * A bird's eye view of a canvas, laid over it in its lower right corner: the whole content made
 * small, with the part in view framed. A click in it brings that part into view. Collapsed it
 * shows only a small tab, so that it hides nothing of a small diagram.
 */
public class OverviewPanel extends JComponent {

	/**
	 * Side of the open square, side of the collapsed tab, and the gap to the component's right and
	 * bottom edges, all in pixels.
	 */
	private static final int SIZE = 140, TAB = 12, MARGIN = 6;

	private final PCanvas canvas;

	private boolean collapsed;

	public OverviewPanel(PCanvas canvas) {
		this.canvas = canvas;
		setOpaque(false);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press on the collapsed tab only opens it; it does not also move the view.
				if (collapsed) {
					setCollapsed(false);
					return;
				}
				centerOn(e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (!collapsed)
					centerOn(e.getX(), e.getY());
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/** Collapsed, the overview is only a tab that opens it again. */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		repaint();
	}

	/** The corner of the component the overview takes. */
	Rectangle area() {
		int side = collapsed ? TAB : SIZE;
		// The square is anchored at the lower right corner. For an open overview in a 500 by 400
		// component, the square is 140 wide at x 354, y 254.
		return new Rectangle(getWidth() - side - MARGIN, getHeight() - side - MARGIN, side, side);
	}

	/** Only the overview itself takes the mouse; the canvas below gets the rest. */
	@Override
	public boolean contains(int x, int y) {
		return area().contains(x, y);
	}

	private PBounds content() {
		return canvas.getLayer().getFullBoundsReference();
	}

	/** How the content maps into the overview's area. */
	private AffineTransform toOverview(Rectangle area, PBounds all) {
		// One scale for both axes keeps the proportions, and the tighter side decides it. For
		// content 700 by 280 in a 140 square, the scale is min(0.2, 0.5) = 0.2, which leaves the
		// lower part of the square empty.
		double scale = Math.min(area.width / all.getWidth(), area.height / all.getHeight());
		// The steps apply right to left: the content's corner is shifted to the origin, then
		// scaled, then moved into the square.
		AffineTransform t = AffineTransform.getTranslateInstance(area.x, area.y);
		t.scale(scale, scale);
		t.translate(-all.getX(), -all.getY());
		return t;
	}

	private void centerOn(int x, int y) {
		PBounds all = content();
		// Empty content would give a degenerate mapping, so a click on it does nothing.
		if (all.isEmpty())
			return;
		try {
			java.awt.geom.Point2D p = toOverview(area(), all).inverseTransform(new java.awt.geom.Point2D.Double(x, y), null);
			// Keeps the current view size and only moves its centre to the clicked point, which is
			// now in layer coordinates.
			PBounds view = canvas.getCamera().getViewBounds();
			view.setRect(p.getX() - view.getWidth() / 2, p.getY() - view.getHeight() / 2, view.getWidth(), view.getHeight());
			// With scaling to fit off, the zoom stays as it is; a duration of 0 moves the view at
			// once instead of animating.
			canvas.getCamera().animateViewToCenterBounds(view, false, 0);
			// The frame drawn in the overview follows the new view.
			repaint();
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			// an empty content has no overview to click in
		}
	}

	@Override
	protected void paintComponent(Graphics g1) {
		Rectangle area = area();
		// Painting goes to a copy of the graphics that is disposed at the end, so the clip and
		// transform set below do not affect later painting.
		Graphics2D g = (Graphics2D) g1.create();
		// Light grey with alpha 220, so the canvas below shows faintly through the square.
		g.setColor(new Color(245, 245, 245, 220));
		g.fill(area);
		g.setColor(Color.GRAY);
		g.draw(area);
		PBounds all = content();
		if (!collapsed && !all.isEmpty()) {
			AffineTransform t = toOverview(area, all);
			// A second copy takes the clip and transform. The outer copy stays in component
			// coordinates for the view frame drawn after it.
			Graphics2D content = (Graphics2D) g.create();
			content.clip(area);
			content.transform(t);
			canvas.getLayer().fullPaint(new edu.umd.cs.piccolo.util.PPaintContext(content));
			content.dispose();
			g.setColor(Color.BLUE);
			// The camera's view bounds go through the same mapping as the content, so the blue
			// frame marks the part that is on screen.
			g.draw(t.createTransformedShape(canvas.getCamera().getViewBounds()));
		}
		g.dispose();
	}
}
