/*
 * Command named report-summary with no fields of its own; its name alone makes the request.
 */
package com.brivimex.api.commands;

/**
 * Asks for the summary report of the current model.
 */
public class ReportSummaryCommand extends ServerCommand {

	public static final String COMMAND_NAME = "report-summary";

	public ReportSummaryCommand() {
		super(COMMAND_NAME);
	}
}
