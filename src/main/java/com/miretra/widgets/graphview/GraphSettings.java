package com.miretra.widgets.graphview;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The display modes of a graph view, each on or off: 0 show edge counts, 1 highlight feedback
 * edges, 2 highlight references on selection, 3 highlight references on mouse over. They are
 * stored in options under {@link #MODE_KEYS}.
 */
public class GraphSettings {

	public static final String[] MODE_KEYS = { "show-edge-counts", "highlight-feedback", "highlight-on-selection",
			"highlight-on-hover" };

	private final boolean[] modes = { false, true, true, false };

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	private boolean focused;

	public boolean isMode(int index) {
		return modes[index];
	}

	public void setMode(int index, boolean on) {
		if (modes[index] != on) {
			modes[index] = on;
			ChangeEvent ev = new ChangeEvent(this);
			for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
				l.stateChanged(ev);
			}
		}
	}

	/** Whether the graph is shown around a focus item (a part of the whole graph). */
	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Feedback cannot be shown while the graph is focused: the graph is then only a part of the
	 * whole, and its cycles are not those of the whole.
	 */
	public boolean isFeedbackDisabled() {
		return focused;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

}
