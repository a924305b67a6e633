package com.miretra.lang.java.sourceview;

/**
 * Scrolls the source to a line, through the line anchors of the HTML.
 */
class ScrollTask implements Runnable {

	private final SourcePane pane;

	private final int line;

	ScrollTask(SourcePane pane, int line) {
		this.pane = pane;
		this.line = line;
	}

	public void run() {
		pane.editorPane.scrollToReference(String.valueOf(line));
	}
}
