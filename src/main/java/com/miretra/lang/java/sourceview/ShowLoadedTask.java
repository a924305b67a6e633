/*
 * Puts the finished HTML of the pane's current loader into the editor, moves the caret to the top,
 * and hides the message view.
 */
package com.miretra.lang.java.sourceview;

/**
 * Shows the HTML the current loader made, on the event thread.
 */
class ShowLoadedTask implements Runnable {

	private final SourcePane pane;

	ShowLoadedTask(SourcePane pane) {
		this.pane = pane;
	}

	public void run() {
		// Read once, so the check and the use concern the same loader.
		SourceLoader loader = pane.loader;
		// a newer load may have replaced the one that finished
		if (loader != null && loader.isLoaded()) {
			pane.editorPane.setText(loader.content);
			pane.editorPane.setCaretPosition(0);
			pane.container.setMessageShown(false);
		}
	}
}
