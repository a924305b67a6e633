package com.miretra.widgets.layering.actions;

/**
 * Controls a diagram widget: runs its live layout.
 */
public class LayeringController {

	/** The live layout of the widget, or null. */
	public LayoutTask layoutTask = null;

	/**
	 * Becomes the controller of the widget and starts its live layout, stepping at the given delay
	 * (in milliseconds).
	 */
	public LayeringController(LayeringWidget widget, int layoutDelay) {
		widget.setController(this);
		layoutTask = new LayoutTask(widget, layoutDelay);
		layoutTask.start();
	}
}
