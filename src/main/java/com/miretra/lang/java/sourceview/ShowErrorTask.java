/*
 * Replaces the view with an error message that names the source of the pane's current loader, or
 * names no source when no loader is set.
 */
package com.miretra.lang.java.sourceview;

/**
 * Tells, on the event thread, that the source could not be loaded.
 */
class ShowErrorTask implements Runnable {

	private final SourcePane pane;

	ShowErrorTask(SourcePane pane) {
		this.pane = pane;
	}

	public void run() {
		// Read once, so the null check and the use see the same loader.
		SourceLoader loader = pane.loader;
		pane.container.showText("Error loading source" + (loader != null ? " " + loader.source : "") + ".");
	}
}
