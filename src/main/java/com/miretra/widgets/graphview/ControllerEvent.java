/*
 * Carries the graph selection an event is about. When no source is given, the selection itself
 * serves as the event source.
 */
package com.miretra.widgets.graphview;

import java.util.EventObject;

/**
 * An event of a {@link GraphController} passed to its listeners, with the graph selection it
 * concerns.
 */
public class ControllerEvent extends EventObject {

	private final GraphSelection selection;

	public ControllerEvent(Object source, GraphSelection selection) {
		super(source != null ? source : selection); // callers may pass no source (EventObject refuses null)
		this.selection = selection;
	}

	public GraphSelection getSelection() {
		return selection;
	}

}
