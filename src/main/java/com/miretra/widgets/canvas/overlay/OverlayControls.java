/*
 * Drives two JScrollBars from a Piccolo camera and drives the camera back from them. update reads
 * the layer's full bounds and the camera's view bounds and writes them into the bars;
 * adjustmentValueChanged turns a user's move of a bar into a camera translation. The updating
 * flag, shared by both, keeps the bars' own value changes during update from being read back as
 * user moves. Call update after the view or the content changes; the caller places the two bar
 * components.
 */
package com.miretra.widgets.canvas.overlay;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Scroll bars for a zoomable canvas, shown along its bottom and right edges: they show which part
 * of the content is in view and pan the view when moved.
 */
public class OverlayControls implements AdjustmentListener {

	private final JScrollBar horizontal = new JScrollBar(JScrollBar.HORIZONTAL);

	private final JScrollBar vertical = new JScrollBar(JScrollBar.VERTICAL);

	private PCanvas canvas;

	private boolean updating = false;

	public OverlayControls() {
		horizontal.addAdjustmentListener(this);
		vertical.addAdjustmentListener(this);
		// Starts with both bars hidden.
		setCanvas(null);
	}

	public JComponent getBottomComponent() {
		return horizontal;
	}

	public JComponent getRightComponent() {
		return vertical;
	}

	/** The canvas the bars pan, or null for none. */
	public void setCanvas(PCanvas canvas) {
		this.canvas = canvas;
		update();
	}

	/**
	 * Sets the bars from the content and the part of it in view; a bar is shown only when the
	 * content does not fit that way.
	 */
	public void update() {
		// setValues fires adjustment events; this flag makes the listener ignore them.
		updating = true;
		try {
			PBounds content = canvas != null ? canvas.getLayer().getFullBoundsReference() : null;
			if (content == null || content.isEmpty()) {
				horizontal.setVisible(false);
				vertical.setVisible(false);
				return;
			}
			PBounds view = canvas.getCamera().getViewBounds();
			PBounds all = new PBounds(content);
			// The range covers content and view together, so the view always fits inside the bar's
			// range even when panned past the content. Example: content x 0 to 1000 and view x
			// 200, width 400 give value 200, extent 400, range 0 to 1000, and the bar is shown.
			all.add(view);
			set(horizontal, all.getX(), all.getWidth(), view.getX(), view.getWidth());
			set(vertical, all.getY(), all.getHeight(), view.getY(), view.getHeight());
		} finally {
			// Reset in finally so the early return for empty content clears it too.
			updating = false;
		}
	}

	private static void set(JScrollBar bar, double min, double extentAll, double value, double extent) {
		int lo = (int) Math.floor(min);
		int hi = (int) Math.ceil(min + extentAll);
		int ext = (int) Math.round(extent);
		// The maximum is at least lo plus the extent, which keeps the values legal after rounding.
		bar.setValues((int) Math.round(value), ext, lo, Math.max(hi, lo + ext));
		// A view as wide as the range hides the bar; for example, a view from 0 to 1200 over
		// content from 0 to 1000.
		bar.setVisible(ext < hi - lo);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (updating || canvas == null) {
			return;
		}
		PCamera camera = canvas.getCamera();
		PBounds view = camera.getViewBounds();
		// Only the bar that fired counts; the distance runs from the view's current edge to the
		// bar's value.
		double dx = e.getSource() == horizontal ? horizontal.getValue() - view.getX() : 0;
		double dy = e.getSource() == vertical ? vertical.getValue() - view.getY() : 0;
		if (dx != 0 || dy != 0) {
			// Translating the view transform by the negated distance moves the view bounds by the
			// distance.
			camera.translateView(-dx, -dy);
		}
	}
}
