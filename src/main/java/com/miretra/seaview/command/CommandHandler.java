/*
 * Base for handlers that decide, for each server command, whether they accept it.
 */
package com.miretra.seaview.command;

import com.brivimex.api.commands.ServerCommand;

/**
 * Something that carries out the server commands it accepts.
 */
public abstract class CommandHandler {

	public abstract boolean accepts(ServerCommand command);
}
