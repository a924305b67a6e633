/*
 * Adds a preview flag to a controller event. The source rule of ControllerEvent applies, so a
 * missing source is replaced by the selection.
 */
package com.miretra.widgets.graphview;

/**
 * The selection of a graph changed; a preview change (e.g. on mouse over) is only shown, not kept.
 * The source is the listener that made the change, so it can ignore its own events.
 */
public class SelectionEvent extends ControllerEvent {

	private final boolean preview;

	public SelectionEvent(Object source, GraphSelection selection, boolean preview) {
		super(source, selection);
		this.preview = preview;
	}

	public boolean isPreview() {
		return preview;
	}

}
