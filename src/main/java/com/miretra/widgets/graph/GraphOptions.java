/*
 * Shared state object and event hub for a window's graph views. The setters for the graph, the
 * options and the comparing flag store the value and then fire a ChangeEvent to every change
 * listener, so views redraw from the new state; the option and comparing setters fire only on an
 * actual change. The fire methods relay view events synchronously to every GraphViewListener in
 * the order added. Both lists are copy-on-write, so a listener may add or remove listeners while
 * being notified.
 */
package com.miretra.widgets.graph;

import com.miretra.foundation.graph.CollabGraph;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The model the graph views of a window share, as their toolbar sets it: the graph to show and its
 * title, the drawing options (by index into {@link #OPTION_KEYS}), whether a snapshot is being
 * compared, and the filter text. Views listen for changes ({@link #addChangeListener}) and tell each
 * other what happens in them ({@link #addListener}).
 */
public class GraphOptions {

	/** Option: the number of references is written on each edge. */
	public static final int EDGE_COUNTS = 0;

	/** Option: edges that go against the levels (feedback) are drawn in red. */
	public static final int FEEDBACK = 1;

	/** Option: the edges of the selected nodes are highlighted. */
	public static final int ON_SELECTION = 2;

	/** Option: the edges of the node under the mouse are highlighted. */
	public static final int ON_MOUSE_OVER = 3;

	/** The keys the options are saved under, by option index. */
	public static final String[] OPTION_KEYS = { "show-edge-counts", "highlight-feedback", "highlight-on-selection",
			"highlight-on-mouse-over" };

	/**
	 * Every option starts on. Indexes are the option constants, and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final boolean[] options = { true, true, true, true };

	private final List<GraphViewListener> listeners = new CopyOnWriteArrayList<GraphViewListener>();

	private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();

	/**
	 * Created here, so the toolbar and every view read the same field.
	 */
	private final JTextField filterSpec = new JTextField(12);

	private boolean comparing;

	private CollabGraph graph;

	private String title = "";

	/** Shows the graph under the title in the views; a null graph clears them. */
	public void displayGraph(CollabGraph graph, String title) {
		this.graph = graph;
		// A null title is stored as an empty string, so getTitle never returns null.
		this.title = title == null ? "" : title;
		// Fires even when the same graph is shown again, unlike the option setters.
		fireChanged();
	}

	/** The graph shown, or null. */
	public CollabGraph getGraph() {
		return graph;
	}

	public String getTitle() {
		return title;
	}

	public boolean isOption(int option) {
		return options[option];
	}

	public void setOption(int option, boolean on) {
		if (options[option] != on) {
			options[option] = on;
			fireChanged();
		}
	}

	public boolean isComparing() {
		return comparing;
	}

	/** While comparing, feedback edges are not highlighted. */
	public void setComparing(boolean comparing) {
		if (this.comparing != comparing) {
			this.comparing = comparing;
			fireChanged();
		}
	}

	/** The text field of the toolbar holding the filter applied before actions run. */
	public JTextField getFilterSpec() {
		return filterSpec;
	}

	public void addListener(GraphViewListener l) {
		listeners.add(l);
	}

	public void removeListener(GraphViewListener l) {
		listeners.remove(l);
	}

	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	private void fireChanged() {
		// One event object is shared by all listeners, with this model as its source.
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : changeListeners)
			l.stateChanged(e);
	}

	public void fireRefresh(GraphViewState state) {
		for (GraphViewListener l : listeners)
			l.onRefresh(state);
	}

	public void fireIgnore(GraphViewState state) {
		for (GraphViewListener l : listeners)
			l.onIgnore(state);
	}

	public void fireViewChanged(GraphViewState state) {
		for (GraphViewListener l : listeners)
			l.onViewChanged(state);
	}

	public void fireSelection(SelectionEvent e) {
		for (GraphViewListener l : listeners)
			l.onSelection(e);
	}

	public void fireViewEvent(GraphViewEvent e) {
		for (GraphViewListener l : listeners)
			l.onViewEvent(e);
	}
}
