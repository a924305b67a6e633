/*
 * Deprecated executor that claims ReportKeyMeasuresCommand instances; its inherited execute only
 * logs them as unimplemented and yields null.
 */
package com.brivimex.api.executors;

import com.brivimex.api.commands.ReportKeyMeasuresCommand;
import com.brivimex.api.commands.ServerCommand;

@Deprecated
public class ReportKeyMeasuresCommandExecutor extends AbstractCommandExecutor {

	public ReportKeyMeasuresCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof ReportKeyMeasuresCommand;
	}
	
}
