/*
 * Command result that carries the rendered view text; warning and hint stay null until they are
 * set.
 */
package com.brivimex.api.results;

/**
 * A command result holding the rendered view, with an optional warning (the view shows less than
 * was asked for) and hint (what the user should do next).
 */
public class ViewResult extends CommandResult {

	public final String view;
	public String warning;
	public String hint;

	public ViewResult(String view) {
		this.view = view;
	}
}
