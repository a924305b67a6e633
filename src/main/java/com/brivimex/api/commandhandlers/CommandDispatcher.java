/*
 * Routes each incoming command to the first handler in a fixed, ordered set whose matches accepts
 * it, passing the shared command context given at construction. Every response first gets a
 * loopbackPayload entry that echoes the command's payload, or an empty string when it has none.
 * Exceptions from matching or handling are logged and swallowed, so the caller never sees them.
 * The dispatcher itself never calls send, so an unmatched command gets no answer.
 */
package com.brivimex.api.commandhandlers;

import com.miretra.foundation.lsm.LsmException;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.TreeException;
import com.brivimex.api.ServerContext;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.data.BuildException;
import com.brivimex.api.context.CommandContext;
import com.brivimex.api.responders.ICommandResponse;

/**
 * Dispatches [manages] command handlers.  If asked to handle a command, invokes the first 
 * available handler to support the command.  
 */
public class CommandDispatcher {
	private CommandContext context;
	private CommandHandler[] handlers;

	public CommandDispatcher(ServerContext serverContext, CommandContext context) 
	{
		this.context = context;
		// Order matters: handlers are tried front to back and only the first match runs, so a
		// handler placed earlier wins any command that both accept.
		this.handlers = new CommandHandler[] {
			new SessionHandler(serverContext),
			new VersionHandler(),
			new ProjectHandler(),
			new GraphHandler(),
			new StatusHandler(),
			new ModelHandler(),
			new ActionsCommandHandler(),
			new ConfigHandler(),
			new LicenseCheckCommandHandler(),
			new RestructureHandler(),
			new HelpHandler(),
		};
	}

	public void dispatch(ServerCommand cmd, ICommandResponse response) 
	{	
		try {
			if(cmd.getLoopbackPayload()!=null) {
				response.add("loopbackPayload", cmd.getLoopbackPayload());
			}
			else {
				response.add("loopbackPayload", "");
			}

			HeadwayLogger.info(" Command deserialized: " + cmd.getCommandName());
			for(CommandHandler ch : handlers) {
				if (ch.matches(cmd)) { 
					ch.handle(this.context, cmd, response); 
					break; 
				}
			}
		} catch (TreeException hte) {
			HeadwayLogger.error("Exception processing tree " + hte.toString());
		} catch (LsmException lte) {
			HeadwayLogger.error("Exception processing LSM " + lte.toString());
		} catch (BuildException be) {
			HeadwayLogger.error("Exception building " + be.toString());
		} catch (Exception e) {
			HeadwayLogger.logStackTrace(e);
		}
	}
}
