/*
 * A transparent component stacked over a Piccolo canvas that paints a grey placeholder line
 * whenever the canvas layer has no bounds. It also forwards the current canvas to an optional
 * OverlayControls. setView and setControls each push the canvas across, so either may be called
 * first. The owner calls updateState after the canvas changes to refresh both the controls and the
 * message.
 */
package com.miretra.widgets.canvas.overlay;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Lies over a canvas: says so when the canvas shows nothing, and keeps the canvas controls in step
 * with the view. It lets every mouse event through to the canvas below.
 */
public class ContentOverlay extends JComponent {

	private static final String EMPTY = "Nothing to show";

	private PCanvas view;

	private OverlayControls controls;

	public ContentOverlay(PCanvas view) {
		setOpaque(false);
		setView(view);
	}

	public void setView(PCanvas view) {
		this.view = view;
		// Controls may not be set yet; setControls hands them the canvas later.
		if (controls != null) {
			controls.setCanvas(view);
		}
		repaint();
	}

	/** Shows no canvas any more. */
	public void clearView() {
		setView(null);
	}

	public PCanvas getView() {
		return view;
	}

	public void setControls(OverlayControls controls) {
		this.controls = controls;
		// The controls must not be null here.
		controls.setCanvas(view);
	}

	/** Brings the controls and the message up to date with the canvas. */
	public void updateState() {
		if (controls != null) {
			controls.update();
		}
		repaint();
	}

	/** Whether the canvas shows anything. */
	public boolean hasContent() {
		if (view == null) {
			return false;
		}
		// Content means the layer's full bounds are non-empty; having no canvas counts as having
		// none.
		PBounds b = view.getLayer().getFullBoundsReference();
		return b != null && !b.isEmpty();
	}

	@Override
	public boolean contains(int x, int y) {
		// Reporting no point as inside makes Swing deliver every mouse event to the component
		// below.
		return false;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (hasContent()) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.GRAY);
		// Centred horizontally, with the text baseline at half height. Example: a width of 300 and
		// a text 100 wide start the text at x 100.
		g.drawString(EMPTY, (getWidth() - fm.stringWidth(EMPTY)) / 2, getHeight() / 2);
	}
}
