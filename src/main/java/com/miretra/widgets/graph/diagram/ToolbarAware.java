/*
 * Hands a component the view's zoom controls to bind.
 */
package com.miretra.widgets.graph.diagram;

/**
 * A component that works with the zoom controls of a graph view (an overview moving the view, say).
 */
public interface ToolbarAware {

	void setToolbar(ZoomControls toolbar);
}
