/*
 * Unchecked exception that carries only a message, for a command-server build that cannot
 * continue.
 */
package com.brivimex.api.data;

/**
 * A build of the command server that cannot go on.
 */
public class BuildException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
