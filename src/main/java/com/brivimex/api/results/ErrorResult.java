/*
 * Command result that carries only the reason the command failed.
 */
package com.brivimex.api.results;

/**
 * A command result for a command that could not be carried out: the reason.
 */
public class ErrorResult extends CommandResult {

	public final String error;

	public ErrorResult(String error) {
		this.error = error;
	}
}
