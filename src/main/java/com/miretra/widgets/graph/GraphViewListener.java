/*
 * Callbacks a graph view raises through its shared GraphOptions: a redraw, a skipped layout, a
 * selection change, a passed-on view event, or a new graph shown.
 */
package com.miretra.widgets.graph;

/**
 * Told of what happens in the graph views sharing a {@link GraphOptions}.
 */
public interface GraphViewListener {

	/** The view drew its graph again. */
	void onRefresh(GraphViewState state);

	/** The view did not draw its graph (see {@link GraphViewState#getLayoutProblem()}). */
	void onIgnore(GraphViewState state);

	void onSelection(SelectionEvent e);

	void onViewEvent(GraphViewEvent e);

	/** The view shows another graph. */
	void onViewChanged(GraphViewState state);
}
