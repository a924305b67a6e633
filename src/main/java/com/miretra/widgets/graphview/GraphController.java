/*
 * Keeps a list of views and one GraphSelection, which is made afresh for each graph, and drives
 * the views through it. setGraph detaches every view from the old selection before it attaches
 * them all to the new one. A view added later is attached at once to the current selection.
 * Refreshes and event broadcasts go to every view in the list, and each loop walks a copy of the
 * list, so a view can add or remove listeners from inside a callback without breaking the walk.
 */
package com.miretra.widgets.graphview;

import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.diagram.DefaultPartitioner;
import com.miretra.foundation.graph.CollabGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the graph shown by a set of views and the selection on it. Setting a graph detaches the
 * views from the old selection and attaches them to a new one; selection changes are passed to
 * every view. The controller is also the views' settings (display modes).
 */
public class GraphController extends GraphSettings {

	private final List<ControllerListener> listeners = new ArrayList<ControllerListener>();

	private final Object owner;

	private GraphSelection selection;

	public GraphController(Object owner) {
		this.owner = owner;
	}

	/** A controller with default settings for the given owner (the window showing the views). */
	public static GraphController create(Object owner) {
		return new GraphController(owner);
	}

	public Object getOwner() {
		return owner;
	}

	public GraphSettings getSettings() {
		return this;
	}

	public boolean hasMode(int mode) {
		return isMode(mode);
	}

	public void addListener(ControllerListener l) {
		// A view added while a graph is shown is attached at once, so it does not have to wait for
		// the next setGraph.
		listeners.add(l);
		if (selection != null) {
			l.attach(selection);
		}
	}

	public void removeListener(ControllerListener l) {
		// Removing a view does not detach it from the current selection.
		listeners.remove(l);
	}

	/** The selection on the current graph, or null when there is no graph. */
	public GraphSelection getSelection() {
		return selection;
	}

	/** Shows the graph in every view; null clears them. */
	public void setGraph(CollabGraph graph) {
		GraphSelection old = selection;
		if (old != null) {
			// Detaching runs before the new selection exists, so no view is bound to two
			// selections at the same time.
			for (ControllerListener l : new ArrayList<ControllerListener>(listeners)) {
				l.detach(old);
			}
		}
		// Each graph gets a new selection object. A null graph leaves no selection, and the attach
		// loop below is then skipped.
		selection = graph == null ? null : new GraphSelection(graph, this, null);
		if (selection != null) {
			for (ControllerListener l : new ArrayList<ControllerListener>(listeners)) {
				l.attach(selection);
			}
		}
	}

	/**
	 * Shows the graph under the title in every view, its items put into the partitions the
	 * partitioner gives (none when null).
	 */
	public void displayGraph(CollabGraph graph, String title, Partitioner partitioner) {
		// The views are attached by setGraph before the label and the partitioner are set on the
		// new selection.
		setGraph(graph);
		if (selection != null) {
			selection.setLabel(title);
			selection.setPartitioner(partitioner);
		}
		displayGraph(graph, title);
	}

	/** Rebuilds every view from the current selection. */
	public void refreshViews() {
		if (selection != null) {
			for (ControllerListener l : new ArrayList<ControllerListener>(listeners)) {
				l.refresh(selection);
			}
		}
	}

	public void fireSelectionChanged(SelectionEvent event) {
		for (ControllerListener l : new ArrayList<ControllerListener>(listeners)) {
			l.selectionChanged(event);
		}
	}

	public void fireEvent(ControllerEvent event) {
		for (ControllerListener l : new ArrayList<ControllerListener>(listeners)) {
			l.handleEvent(event);
		}
	}

	/** The partitioner that groups the graph's nodes automatically, level by level. */
	public Partitioner getAutoPartitioner() {
		return new DefaultPartitioner(1);
	}

}
