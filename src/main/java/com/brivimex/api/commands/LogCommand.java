/*
 * Command named log that carries a message and an int severity; the severity starts at 0, the info
 * level, until it is set.
 */
package com.brivimex.api.commands;

/**
 * Asks the server to write a client's message to its log: severity 0 is info, 1 a warning, any
 * other value an error.
 */
public class LogCommand extends ServerCommand {

	public static final String COMMAND_NAME = "log";

	protected String message;
	protected int severity;

	public LogCommand() {
		super(COMMAND_NAME);
	}

	public String getMessage() {
		return message;
	}

	public int getSeverity() {
		return severity;
	}
}
