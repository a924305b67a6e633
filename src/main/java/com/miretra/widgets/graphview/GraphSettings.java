/*
 * Exposes the on/off options of GraphOptions under the name of modes, with the indexes listed
 * above. It adds a focused flag that is held only in this object and is not stored in the options.
 * isFeedbackDisabled combines that flag with the comparing state, and views check it together with
 * mode 1 before they mark feedback, as MatrixController does.
 */
package com.miretra.widgets.graphview;

import com.miretra.widgets.graph.GraphOptions;

/**
 * The display modes of a graph view, each on or off: 0 show edge counts, 1 highlight feedback
 * edges, 2 highlight references on selection, 3 highlight references on mouse over. They are the
 * options of {@link GraphOptions} (the views drawn from the same settings share them), stored in
 * options under {@link #MODE_KEYS}.
 */
public class GraphSettings extends GraphOptions {

	/**
	 * This is the same array as OPTION_KEYS, so mode i is stored under the key of option i.
	 */
	public static final String[] MODE_KEYS = OPTION_KEYS;

	private boolean focused;

	public boolean isMode(int index) {
		return isOption(index);
	}

	public void setMode(int index, boolean on) {
		setOption(index, on);
	}

	/** Whether the graph is shown around a focus item (a part of the whole graph). */
	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Feedback cannot be shown while the graph is focused (the graph is then only a part of the
	 * whole, and its cycles are not those of the whole) or while a snapshot is compared.
	 */
	public boolean isFeedbackDisabled() {
		return focused || isComparing();
	}

}
