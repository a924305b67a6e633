/*
 * Carries a selection change from a graph component to listeners: the source component, the view
 * state holding the new selection, and whether the change is still adjusting.
 */
package com.miretra.widgets.graph;

import java.util.EventObject;

/**
 * The selection of a graph view changed. While the user is still dragging, the event is adjusting.
 */
public class SelectionEvent extends EventObject {

	private final GraphViewState view;

	private final boolean adjusting;

	public SelectionEvent(GraphComponent source, GraphViewState view, boolean adjusting) {
		super(source);
		this.view = view;
		this.adjusting = adjusting;
	}

	/** The state of the view, holding its new selection. */
	public GraphViewState getView() {
		return view;
	}

	public boolean isAdjusting() {
		return adjusting;
	}
}
