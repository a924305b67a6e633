/*
 * Checked exception with a message and an optional cause, which callers must declare or handle.
 */
package com.miretra.util.commandLine;

/**
 * A command that could not be run as given.
 */
public class CommandLineException extends Exception {

	public CommandLineException(String message) {
		super(message);
	}

	public CommandLineException(String message, Throwable cause) {
		super(message, cause);
	}
}
