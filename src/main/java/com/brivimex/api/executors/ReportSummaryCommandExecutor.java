/*
 * Deprecated executor accepting ReportSummaryCommand instances, left with the inherited execute
 * that logs an unimplemented command and returns null.
 */
package com.brivimex.api.executors;

import com.brivimex.api.commands.ReportSummaryCommand;
import com.brivimex.api.commands.ServerCommand;

@Deprecated
public class ReportSummaryCommandExecutor extends AbstractCommandExecutor {

	public ReportSummaryCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof ReportSummaryCommand;
	}
	
}
