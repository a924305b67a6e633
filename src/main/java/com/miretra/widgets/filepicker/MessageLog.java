/*
 * Collects a starting application's title, frame and errors; each error is both kept and logged as
 * a warning prefixed by the title.
 */
package com.miretra.widgets.filepicker;

import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

/**
 * What was learnt while an application started: its title, its frame and the errors met.
 */
public class MessageLog {

	private String title;

	private JFrame frame;

	private final List<String> errors = new ArrayList<String>();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Records an error of the startup and logs it.
	 */
	public void addError(String message) {
		errors.add(message);
		// The title is read when the error is added, so errors added before setTitle are logged
		// with a null prefix.
		HeadwayLogger.warning(title + ": " + message);
	}

	public List<String> getErrors() {
		// Callers get a read-only view that still shows errors added later.
		return Collections.unmodifiableList(errors);
	}
}
