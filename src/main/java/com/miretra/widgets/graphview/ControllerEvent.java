package com.miretra.widgets.graphview;

import java.util.EventObject;

/**
 * An event of a {@link GraphController} passed to its listeners, with the graph selection it
 * concerns.
 */
public class ControllerEvent extends EventObject {

	private final GraphSelection selection;

	public ControllerEvent(Object source, GraphSelection selection) {
		super(source);
		this.selection = selection;
	}

	public GraphSelection getSelection() {
		return selection;
	}

}
