/*
 * These are the calls a GraphController makes on its views. attach and detach bracket the lifetime
 * of each selection, refresh rebuilds a view, and the two event methods deliver fired events.
 */
package com.miretra.widgets.graphview;

/**
 * A view driven by a {@link GraphController}: it is attached to the controller's current graph
 * selection, detached when the graph goes, refreshed, and told of selection changes and other
 * controller events.
 */
public interface ControllerListener {

	void attach(GraphSelection selection);

	void detach(GraphSelection selection);

	void refresh(GraphSelection selection);

	void selectionChanged(SelectionEvent event);

	void handleEvent(ControllerEvent event);

}
