/*
 * Lets a view be handed the zoom controls whose slider it follows.
 */
package com.miretra.widgets.graphview.zoom;

/**
 * A view that can be zoomed: it follows the zoom controls it is given.
 */
public interface ZoomableView {

	void setZoomControls(ZoomControls controls);
}
