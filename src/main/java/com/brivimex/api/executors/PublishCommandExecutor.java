/*
 * Claims every PublishCommand but keeps the inherited execute, which logs it as unimplemented and
 * returns null.
 */
package com.brivimex.api.executors;

import com.brivimex.api.commands.PublishCommand;
import com.brivimex.api.commands.ServerCommand;

public class PublishCommandExecutor extends AbstractCommandExecutor {

	public PublishCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof PublishCommand;
	}
	
}
