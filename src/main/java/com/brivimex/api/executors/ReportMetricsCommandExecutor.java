/*
 * Deprecated executor accepting ReportMetricsCommand instances; the inherited execute just logs
 * them as unimplemented and returns null.
 */
package com.brivimex.api.executors;

import com.brivimex.api.commands.ReportMetricsCommand;
import com.brivimex.api.commands.ServerCommand;

@Deprecated
public class ReportMetricsCommandExecutor extends AbstractCommandExecutor {

	public ReportMetricsCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof ReportMetricsCommand;
	}
	
}
