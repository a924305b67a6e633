/*
 * View-handler response that carries the rendered view; message and hint stay null until they are
 * set.
 */
package com.brivimex.api.responses;

/**
 * A response holding the rendered view, with an optional message (the view shows less than was
 * asked for) and hint (what the user should do next).
 */
public class ViewResponse extends Response {

	public final String view;
	public String message;
	public String hint;

	public ViewResponse(String view) {
		this.view = view;
	}
}
