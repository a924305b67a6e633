/*
 * An event object pairing the graph component where something happened with the diagram event
 * describing it; getSource returns the component typed as Object.
 */
package com.miretra.widgets.graph;

import com.miretra.foundation.diagram.GraphEvent;

import java.util.EventObject;

/**
 * Something that happened on an item of a graph view (a double-click on a node, say), passed to
 * the listeners of the view's {@link GraphOptions}.
 */
public class GraphViewEvent extends EventObject {

	private final GraphEvent event;

	public GraphViewEvent(GraphComponent source, GraphEvent event) {
		super(source);
		this.event = event;
	}

	/** The event on the item. */
	public GraphEvent getEvent() {
		return event;
	}
}
