/*
 * Runs one HTML conversion of a source unit as a task and keeps the result for the pane's display
 * tasks. The pane is registered as a listener at construction, so it hears when the task ends.
 */
package com.miretra.lang.java.sourceview;

import com.miretra.util.source.SourceUnit;
import com.miretra.util.task.Task;

/**
 * Converts a source file to HTML on a worker thread (see Task.start), with the pane's options as they are when the
 * conversion runs; the pane hears the end through its task listener methods.
 */
class SourceLoader extends Task {

	final SourcePane pane;

	/** the source being loaded */
	final SourceUnit source;

	/** the HTML, once loaded */
	volatile String content;

	SourceLoader(SourcePane pane, SourceUnit source) {
		super("Loading " + source, false, false);
		this.pane = pane;
		this.source = source;
		addListener(pane);
	}

	public Object execute() {
		// content is volatile, so the event-thread tasks that check isLoaded see the HTML written
		// here on the worker thread.
		content = pane.toHtml(source);
		return content;
	}


	boolean isLoaded() {
		// Stays null until execute finishes; a conversion that throws leaves it null.
		return content != null;
	}
}
