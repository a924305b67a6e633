/*
 * Keeps a reference to the main window of a client context, set through register or its alias
 * attach. A later call replaces the earlier window.
 */
package com.miretra.widgets.panels;

import javax.swing.JFrame;

/**
 * Holds the window that the panels and dialogs of a client context belong to: the main window
 * registers itself once it is built.
 */
public class PanelHolder {

	private JFrame window;

	/** Makes the window the owner of the context's panels. */
	public void register(JFrame window) {
		this.window = window;
	}

	/** Same as {@link #register(JFrame)}. */
	public void attach(JFrame window) {
		register(window);
	}

}
