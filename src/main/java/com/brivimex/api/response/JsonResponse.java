/*
 * View-handler response that carries the rendered JSON; warning and hint stay null until they are
 * set.
 */
package com.brivimex.api.response;

import com.brivimex.api.responses.Response;

/**
 * A response holding the JSON a view handler wrote, with an optional warning (the view shows less
 * than was asked for) and hint (what the user should do next).
 */
public class JsonResponse extends Response {

	public final String json;
	public String warning;
	public String hint;

	public JsonResponse(String json) {
		this.json = json;
	}
}
