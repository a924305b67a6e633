/*
 * An immutable event carrying its source, the selection item that was hit and the view node behind
 * it; since it implements both DiagramEvent and GraphEvent, one class serves diagram and graph
 * views alike.
 */
package com.miretra.foundation.diagram;

import com.miretra.foundation.dependency.ViewNode;

/**
 * An event on a node of a diagram or graph view (such as a double-click): the selection item that
 * was hit and the view node behind it.
 */
public class NodeEvent implements DiagramEvent, GraphEvent {

	private final Object source;
	private final SelectionItem item;
	private final ViewNode node;

	public NodeEvent(Object source, SelectionItem item, ViewNode node) {
		this.source = source;
		this.item = item;
		this.node = node;
	}

	@Override
	public Object getSource() {
		return this.source;
	}

	public final SelectionItem getItem() {
		return this.item;
	}

	public final ViewNode getNode() {
		return this.node;
	}
}
