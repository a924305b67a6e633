/*
 * Extends ManagedWindow with the calls a hosting frame makes on its content: handing it a host,
 * activating and maximizing it, and reporting options. The default setFrameId turns the frame's id
 * into an optionsAvailable call.
 */
package com.miretra.widgets.windowing;

/**
 * A windowlet that works with the frame showing it: it is handed its host, told when it is
 * activated or maximized, and told when options for its frame id become available.
 */
public interface Windowlet extends com.miretra.widgets.windows.ManagedWindow {

	/** Untitled unless overridden: the frame then hides its title bar. */
	@Override
	default String getTitle() {
		return "";
	}

	/** Hands the windowlet the host that shows it. */
	void setFrame(WindowletHost host);

	void activate();

	/** Called once options registered under the id are available. */
	void optionsAvailable(String id);

	void setMaximized(boolean maximized);

	/** The strip of the windowlet's tabs and menus, which its frame shows in its title strip; none by default. */
	default java.awt.Component getHeaderStrip() {
		return null;
	}

	/**
	 * The frame registers under its id, so the options kept for that id are available from then on.
	 */
	@Override
	default void setFrameId(String id) {
		// An implementation that overrides setFrameId gets no optionsAvailable call from here.
		optionsAvailable(id);
	}
}
