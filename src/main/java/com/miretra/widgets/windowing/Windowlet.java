package com.miretra.widgets.windowing;

/**
 * A windowlet that works with the frame showing it: it is handed its host, told when it is
 * activated or maximized, and told when options for its frame id become available.
 */
public interface Windowlet extends com.miretra.widgets.windowlet.Windowlet {

	/** Hands the windowlet the host that shows it. */
	void setFrame(WindowletHost host);

	void activate();

	/** Called once options registered under the id are available. */
	void optionsAvailable(String id);

	void setMaximized(boolean maximized);

	/**
	 * The frame registers under its id, so the options kept for that id are available from then on.
	 */
	@Override
	default void setFrameId(String id) {
		optionsAvailable(id);
	}
}
