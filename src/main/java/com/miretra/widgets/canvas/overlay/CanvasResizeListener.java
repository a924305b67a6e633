/*
 * Listens for size changes of a component showing a Piccolo canvas. On each resize it first refits
 * the camera onto the whole layer when the policy asks for it, then calls the target so it can
 * redraw against the new view. The static fit method can also be called on its own.
 */
package com.miretra.widgets.canvas.overlay;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps a canvas in step with the size of what shows it: with the fit policy the content is scaled
 * to fill the canvas again; in every case the target is told to update.
 */
public class CanvasResizeListener extends ComponentAdapter {

	/** What a resize does to the view of the canvas. */
	public enum Policy {
		/** The view keeps its scale and place. */
		KEEP_VIEW,
		/** The whole content is scaled to fit the canvas. */
		FIT_CONTENT
	}

	/** Told after every resize. */
	public interface Target {
		void update();
	}

	private final PCanvas canvas;

	private final Target target;

	private final Policy policy;

	public CanvasResizeListener(PCanvas canvas, Target target, Policy policy) {
		this.canvas = canvas;
		this.target = target;
		// A null policy means the view is left alone on resize.
		this.policy = policy != null ? policy : Policy.KEEP_VIEW;
	}

	public Policy getPolicy() {
		return policy;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (policy == Policy.FIT_CONTENT) {
			// Fitting comes before the target is told, so the target sees the refitted view.
			fit(canvas);
		}
		target.update();
	}

	/**
	 * Scales and centres the view of a canvas on its whole content, if it has any.
	 */
	public static void fit(PCanvas canvas) {
		PBounds content = canvas.getLayer().getFullBoundsReference();
		// Nothing is done for an empty layer or for a canvas with no area yet, for example before
		// it is first laid out.
		if (content != null && !content.isEmpty() && canvas.getWidth() > 0 && canvas.getHeight() > 0) {
			// Scales to fit and centres with zero duration, so the change takes effect at once
			// instead of animating.
			canvas.getCamera().animateViewToCenterBounds(content, true, 0);
		}
	}
}
