/*
 * View-handler response that carries only the reason a command failed.
 */
package com.brivimex.api.response;

import com.brivimex.api.responses.Response;

/**
 * A response for a command that could not be carried out: the reason.
 */
public class ErrorResponse extends Response {

	public final String error;

	public ErrorResponse(String error) {
		this.error = error;
	}
}
