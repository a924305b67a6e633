/*
 * Keeps two scroll bars and a Piccolo camera in step both ways. Camera view or bounds changes call
 * update to reset the bars, and bar moves call scroll to translate the camera; the updating flag
 * stops the bars' own change events from feeding back into the camera.
 */
package com.miretra.widgets.graph.diagram;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.util.PBounds;

import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;

/**
 * The scroll bars below and beside a diagram: they show which part of the drawing the camera
 * looks at, and moving them moves the camera.
 */
public class ZoomControls {

	private final JScrollBar horizontal = new JScrollBar(JScrollBar.HORIZONTAL);

	private final JScrollBar vertical = new JScrollBar(JScrollBar.VERTICAL);

	private PCamera camera;

	/** True while the bars are set from the camera, so their echo does not move it. */
	private boolean updating;

	/**
	 * One shared listener instance, so setCamera can remove exactly what it added to the previous
	 * camera.
	 */
	private final PropertyChangeListener follow = e -> update();

	public ZoomControls() {
		horizontal.addAdjustmentListener(e -> scroll());
		vertical.addAdjustmentListener(e -> scroll());
	}

	public JScrollBar getHorizontalBar() {
		return horizontal;
	}

	public JScrollBar getVerticalBar() {
		return vertical;
	}

	/** The bars follow and move this camera from now on. */
	public void setCamera(PCamera camera) {
		// Detaching from the old camera first stops it from driving these bars; the new camera
		// must not be null.
		if (this.camera != null) {
			this.camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, follow);
			this.camera.removePropertyChangeListener(PCamera.PROPERTY_BOUNDS, follow);
		}
		this.camera = camera;
		camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, follow);
		camera.addPropertyChangeListener(PCamera.PROPERTY_BOUNDS, follow);
		update();
	}

	/** Sets the range of the bars to the drawing (and the view), their knobs to the view. */
	public void update() {
		if (camera == null)
			return;
		PBounds view = camera.getViewBounds();
		PBounds all = camera.getUnionOfLayerFullBounds();
		// The range covers the view as well as the drawing, so the knob fits even when the view
		// extends past the diagram.
		all.add(view);
		updating = true;
		try {
			// setValues takes value, extent, min and max; e.g. view x 100 and width 400 over a
			// drawing from 0 to 1200 give a knob one third of the track, starting at 100.
			// Coordinates are truncated to whole units.
			horizontal.setValues((int) view.getX(), (int) view.getWidth(), (int) all.getX(), (int) Math.ceil(all.getMaxX()));
			vertical.setValues((int) view.getY(), (int) view.getHeight(), (int) all.getY(), (int) Math.ceil(all.getMaxY()));
		} finally {
			updating = false;
		}
	}

	private void scroll() {
		if (updating || camera == null)
			return;
		PBounds view = camera.getViewBounds();
		double dx = horizontal.getValue() - view.getX();
		// The difference between the bar's value and the view's left or top edge.
		double dy = vertical.getValue() - view.getY();
		// translateView by minus the difference moves the view's edge to the bar value; a zero
		// difference leaves the camera alone.
		if (dx != 0 || dy != 0)
			camera.translateView(-dx, -dy);
	}
}
